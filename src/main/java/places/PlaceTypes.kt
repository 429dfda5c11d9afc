package places

/**
 * Place types (as the place lookup gives them) that the call context names when it asks for the
 * reason of a call, with the words it uses for each.
 */
object PlaceTypes {
    val labels: Map<String, String> = linkedMapOf(
        "restaurant" to "the restaurant",
        "cafe" to "the cafe",
        "bar" to "the bar",
        "bakery" to "the bakery",
        "meal_delivery" to "the delivery service",
        "meal_takeaway" to "the takeaway",
        "hair_care" to "the hair salon",
        "beauty_salon" to "the beauty salon",
        "spa" to "the spa",
        "dentist" to "the dentist",
        "doctor" to "the doctor",
        "hospital" to "the hospital",
        "pharmacy" to "the pharmacy",
        "veterinary_care" to "the veterinary",
        "physiotherapist" to "the physiotherapist",
        "lodging" to "the hotel",
        "car_repair" to "the car repair shop",
        "car_rental" to "the car rental",
        "bank" to "the bank",
        "insurance_agency" to "the insurance agency",
        "lawyer" to "the lawyer",
        "real_estate_agency" to "the real estate agency",
        "gym" to "the gym",
        "store" to "the store",
    )

    val supported: Set<String> = labels.keys
}
