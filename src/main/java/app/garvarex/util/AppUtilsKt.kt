/*
 * Shared Android helpers: ISO date parsing to epoch millis, default shared preferences and
 * Firebase Remote Config access, toasts, soft keyboard, vibration, view fade animations,
 * phone-number formatting and contact lookup. Every phone formatter parses through the
 * PhoneNumberUtil singleton, and all but formatInternational take their default region from
 * getDeviceCountry, which stores the SIM country in the top-level countryCode. Contact and photo
 * lookups keep successful results in process-wide maps that nothing here clears, so later
 * address-book edits are not seen until the process restarts. Most failures are caught and logged,
 * sometimes also sent to Crashlytics through logError, and the caller gets a fallback value
 * instead.
 */
@file:JvmName("AppUtilsKt")

package app.garvarex.util

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.ContactsContract
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data2.VoypContact

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.twilio.voice.Voice

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Written by getDeviceCountry and public, so a value assigned from elsewhere becomes the default
 * region for the phone formatters that call getDeviceCountry.
 */
var countryCode: String? = null
/**
 * Keyed by the exact string given to findContact, so the same number written another way is
 * queried again; only matches are stored, so unknown numbers hit the provider every time.
 */
private val contactCache = HashMap<String, VoypContact>()
/**
 * Keyed by contact id; loadContactPhoto stores only bytes it actually read, so a contact without a
 * photo is queried again on each call.
 */
private val photoCache = HashMap<Long, ByteArray?>()
val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
private val idCounter = AtomicInteger()

fun Activity.openAppSettings() {
    val intent = Intent()
    // A "package" scheme URI naming this app makes the settings screen open on this app's own
    // details page.
    val uri = Uri.fromParts("package", packageName, null)
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri)
    startActivity(intent)
}

/**
 * Tries the strict offset form first, then the local form with an optional offset, and returns
 * null only when both throw, logging each failure.
 */
fun parseDateMillis(date: String): Long? {
    val time: LocalDateTime? = try {
        parseOffsetDateTime(date)
    } catch (e: Exception) {
        Log.w("DateTime", "Failed to parse ISO offset date $date", e)
        try {
            parseLocalDateTime(date)
        } catch (e2: Exception) {
            Log.w("DateTime", "Failed to parse ISO date $date", e2)
            null
        }
    }
    // A time without an offset is read against the device's current UTC offset; a time with one
    // comes back at that same offset, so its instant is kept. Fractional seconds are truncated
    // before scaling to milliseconds.
    return time?.let { it.toEpochSecond(OffsetDateTime.now().offset) * 1000 }
}

/**
 * Accepts ISO local date-time with an optional trailing offset in "+HHMM" or "Z" form. A time with
 * an offset is given as the local time at the device's current offset.
 */
fun parseLocalDateTime(date: String): LocalDateTime {
    // The optional section lets one formatter accept text with or without a trailing "+0200" or
    // "Z"; parseBest tries OffsetDateTime first and falls back to LocalDateTime when no offset was
    // parsed.
    val time = DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        .optionalStart().appendOffset("+HHMM", "Z").optionalEnd().toFormatter()
        .parseBest(date, OffsetDateTime::from, LocalDateTime::from)
    // A value parsed without an offset is returned untouched, so callers treat it as already at
    // the device's offset.
    return if (time is OffsetDateTime) time.withOffsetSameInstant(OffsetDateTime.now().offset).toLocalDateTime() else time as LocalDateTime
}

/**
 * Needs an ISO offset such as "+02:00" or "Z". The time is given as the local time at the
 * device's current offset.
 */
fun parseOffsetDateTime(date: String): LocalDateTime {
    // Throws DateTimeParseException when the text lacks a valid offset; parseDateMillis relies on
    // that to fall back to parseLocalDateTime.
    return OffsetDateTime.parse(
        date,
        DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd().toFormatter()
    ).withOffsetSameInstant(OffsetDateTime.now().offset).toLocalDateTime()
}

fun FragmentActivity.restartApp() {
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
    // Without a launch intent for the package nothing happens at all, including the Twilio
    // unregistration.
    if (launchIntent != null) {
        // unregister from Twilio push notifications before relaunching
        val registration = VoypApplication.get(this).callManager.twilioManager
        // The event is logged before the token check, so it is recorded even when unregistration
        // is skipped.
        registration.app.logEvent("twilio_unregister", null)
        val accessToken = registration.registeredAccessToken
        val fcmToken = registration.registeredFcmToken
        // Unregistration needs both tokens from the last registration; the Twilio manager itself
        // is passed as the listener for the result.
        if (!accessToken.isNullOrEmpty() && !fcmToken.isNullOrEmpty()) {
            Voice.unregister(accessToken, Voice.RegistrationChannel.FCM, fcmToken, registration)
        }
        // CLEAR_TOP removes the activities above an existing instance of the launch activity in
        // the task instead of stacking a new copy on top.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(launchIntent)
    }
}

/**
 * apply updates the in-memory preferences at once and writes to disk in the background, so
 * getStringPref sees the value immediately; a null value removes the key.
 */
fun ContextWrapper.setStringPref(name: String, value: String?) {
    val prefs = this.getDefaultPrefs()
    val editor = prefs.edit()
    editor.putString(name, value)
    editor.apply()
}

fun Context.getDefaultPrefs(): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(this)
}

fun Context.getStringPref(name: String, defValue: String?): String? {
    val prefs = this.getDefaultPrefs()
    return prefs.getString(name, defValue)
}

fun Context.setBooleanPref(key: String, value: Boolean) {
    val prefs = this.getDefaultPrefs()
    val editor = prefs.edit()
    editor.putBoolean(key, value)
    editor.apply()
}

fun Context.getBooleanPref(key: String, defValue: Boolean): Boolean {
    val prefs = this.getDefaultPrefs()
    return prefs.getBoolean(key, defValue)
}

/**
 * ensureInitialized waits for cached or activated values rather than a fresh fetch; success is
 * handled by RemoteConfigListener with the key and action, while failure is reported to
 * Crashlytics and action receives null.
 */
fun VoypApplication.fetchRemoteConfig(key: String, action: (String?) -> Any?) {
    FirebaseRemoteConfig.getInstance().ensureInitialized()
        .addOnCompleteListener(RemoteConfigListener(key, action))
        .addOnFailureListener { e ->
            this.logError(e)
            action(null)
        }
}

/**
 * Keys with no remote or default value read as false.
 */
fun getRemoteBoolean(key: String): Boolean {
    return FirebaseRemoteConfig.getInstance().getBoolean(key)
}

/**
 * Keys with no remote or default value read as 0.
 */
fun getRemoteLong(key: String): Long {
    return FirebaseRemoteConfig.getInstance().getLong(key)
}

fun getRemoteString(key: String): String? {
    val value: String = FirebaseRemoteConfig.getInstance().getString(key)
    // Remote Config returns an empty string for unknown keys, so an empty value is mapped to null
    // here.
    return if (value.isEmpty()) null else value
}

/**
 * Null or whitespace-only text is logged and dropped; exceptions from makeText, for example when
 * called on a thread without a Looper, are logged and reported instead of thrown.
 */
fun Context.showToast(text: String?) {
    if (text == null || text.isBlank()) {
        Log.w("TOAST", "Invalid toast text message")
        return
    }
    try {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        this.logError(e)
        Log.w("Toast", "Error showing toast", e)
    }
}

fun ContextWrapper.showToast(textResource: Int) {
    try {
        // An unknown resource id throws Resources.NotFoundException, which lands in the same
        // catch.
        Toast.makeText(this, textResource, Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        this.logError(e)
        Log.w("Toast", "Error showing toast", e)
    }
}

/**
 * The app's user name wins only when non-blank; otherwise the Firebase Auth display name is used,
 * which is null when nobody is signed in.
 */
fun ContextWrapper.getUserDisplayName(): String? {
    val user = VoypApplication.get(this).currentUser
    if (user != null && user.name?.isBlank() == false) {
        return user.name
    }

    val firebaseUser = FirebaseAuth.getInstance().currentUser
    return firebaseUser?.displayName
}

fun VoypApplication.isLlmRemoteEnabled() : Boolean {
    return FirebaseRemoteConfig.getInstance().getBoolean("llm_remote")
}

fun VoypApplication.isTranscriptionAll(): Boolean {
    // An unset preference reads as "assistant", so only an explicit "all" turns this on.
    return this.getStringPref("call_transcription", "assistant") == "all"
}

/**
 * Focus is requested first because showSoftInput targets the focused view; a missing input method
 * service is silently ignored.
 */
fun Context.showKeyboard(edittext: EditText?) {
    edittext?.requestFocus()
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(edittext, 0)
}

fun Context.hideKeyboard(edittext: View?) {
    if(edittext != null) {
        edittext.clearFocus()
    }
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // A null view or a detached one yields a null window token, and nothing is hidden.
    imm?.hideSoftInputFromWindow(edittext?.windowToken, 0)
}

fun Context.vibrate(duration: Long) {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    // Duration is in milliseconds and must be positive, or createOneShot throws
    // IllegalArgumentException.
    vibrator?.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
}

/**
 * When showing, the view is made VISIBLE before the fade so the animation is seen; when hiding,
 * visibility is applied only in the end action so the fade plays out first.
 */
fun View.setViewVisibilityAnimated(visibility: Int, duration: Long) {

    if (visibility == View.VISIBLE) {
        this.visibility = View.VISIBLE
    }

    // A constraint Group has no drawing of its own, so its visibility is set directly and each
    // referenced view is animated by recursion with the same arguments.
    if (this is Group) {
        this.visibility = visibility
        this.referencedIds.map { rootView.findViewById<View>(it) }.forEach {
            it.setViewVisibilityAnimated(visibility, duration)
        }
        return
    }

    // VISIBLE maps to alpha 1, INVISIBLE and GONE to 0, and any other value to 1.
    val alpha = when (visibility == View.VISIBLE) {
        true -> 1f
        else -> if (visibility == View.INVISIBLE || visibility == View.GONE) 0f else 1f
    }

    this.animate()
        .setDuration(duration) // Specify the duration of the animation in milliseconds
        .alpha(alpha) // Set the final alpha value based on visibility
        .withEndAction { this.visibility = visibility }
}

/**
 * Skips the action while the fragment is detached, so the requireContext call below cannot throw.
 */
fun Fragment.runIfAdded(action: (Context) -> Unit) {
    if (!this.isAdded || this.context == null) return
    action.invoke(requireContext())
}

/**
 * Returns true after showing the maintenance toast when the remote "maintenance" flag is set;
 * callers are expected to stop their flow on true.
 */
fun VoypApplication.checkMaintenanceMode(): Boolean {
    val enabled = FirebaseRemoteConfig.getInstance().getBoolean("maintenance")
    if(enabled == false) return false

    this.showToast(R.string.maintenance_message)
    return true
}

/**
 * A view that is already VISIBLE is left alone even if its alpha is 0; otherwise alpha restarts at
 * 0 regardless of its current value.
 */
fun View.fadeIn(duration: Long) {
    if(this.visibility == View.VISIBLE) return
    val fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
        this.duration = duration
    }
    this.visibility = View.VISIBLE
    fadeInAnimator.start()
}

/**
 * Only VISIBLE views are animated; at the end the listener gets the view and the invisible flag.
 */
fun View.fadeOut(duration: Long = 500, invisible: Boolean = false) {
    if(this.visibility == View.VISIBLE) {
        val fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            this.duration = duration
            this.addListener(HideAnimatorListener(this@fadeOut, invisible))
        }
        fadeOutAnimator.start()
    }
}

/**
 * With device country "US", a number parsed to country code 44 maps to region "GB", which does not
 * contain "US", so it gets INTERNATIONAL format; a US number gets NATIONAL. A null or blank
 * country also takes the NATIONAL branch, and any parse error returns the input unchanged.
 */
fun Context.formatPhoneNumber(number: String?): String {
    if (number == null || number.isEmpty()) {
        return this.getString(R.string.unknown_number)
    }

    try {
        val country = this.getDeviceCountry()
        val phoneNumber = phoneUtil.parse(number, country)
        val phoneRegion = phoneUtil.getRegionCodeForCountryCode(phoneNumber.countryCode)

        return if(country != null &&
            !country.isBlank() &&
            !phoneRegion.contains(country)) {
            phoneUtil.format(
                phoneNumber,
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
            ) ?: number
        } else {
            phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) ?: number
        }
    }
    catch (e: Exception) {
        Log.w("NumberFormat", "Error formatting number $number", e)
    }

    return number
}

/**
 * Keeps only the digits of the national format and spaces them out, so "(201) 555-0123" becomes "2
 * 0 1 5 5 5 0 1 2 3"; on a parse error the input is returned as given.
 */
fun VoypApplication.formatNationalDigits(number: String): String {
    return try {
        val country = this.getDeviceCountry()
        val phoneNumber = phoneUtil.parse(number, country)
        val text = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) ?: number

        val chars = text.filter { it.isDigit() }
        val sb = StringBuilder()
        chars.forEach {
            sb.append(it).append(' ')
        }
        sb.toString().trim()

    }
    catch (e: Exception) {
        Log.w("NumberFormat", "Error formatting national number $number", e)
        number
    }
}

fun String.formatInternational(): String {
    return try {
        // The region comes from the default locale rather than getDeviceCountry, so results can
        // differ from the other formatters when SIM and locale disagree.
        val country = Locale.getDefault().country
        val phoneNumber = phoneUtil.parse(this, country)
        val text = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        text ?: this
    }
    catch (e: Exception) {
        Log.w("NumberFormat", "Error formatting national number $this", e)
        this
    }
}

/**
 * Blank input gives an empty string; otherwise the result looks like "+12015550123", or the input
 * itself when parsing fails.
 */
fun Context.formatE164(number: String): String {
    if(number.isBlank()) return ""

    return try {
        val country = this.getDeviceCountry()
        val phoneNumber = phoneUtil.parse(number, country)
        phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164) ?: number
    }
    catch (e: Exception) {
        Log.w("NumberFormat", "Error formatting E164 number $number", e)
        number
    }
}

/**
 * Expects the result intent of a contact picker whose data URI points at a contact row; returns
 * null for a null intent, missing URI, null cursor or any query error.
 */
fun readContactPhone(context: FragmentActivity, data: Intent?) : String? {
    // Get phone number
    if (data != null) {
        try {
            val uri = data.data
            if(uri == null) {
                return null
            }
            val cr = context.contentResolver
            val cur = cr.query(uri, null, null, null, null)
            if(cur == null) {
                return null
            }
            cur.use {
                return readPhoneFromCursor(context, it)
            }
        }
        catch (e: Exception) {
            context.logError(e)
            Log.e("PickContact", "Error querying contact: ${e.message}")
        }
    }
    return null
}

/**
 * Reads the contact id from the first row, then returns the first number in the Phone table for
 * that id.
 */
private fun readPhoneFromCursor(context: FragmentActivity, cur: Cursor) : String? {
    if(!cur.moveToFirst()) return null

    val id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
    val phoneStatus = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))

    // if the current contact doesn't have a phone number, skip
    if (!phoneStatus.contains("1")) {
        return null
    }

    try {
        // get the contact's phone number
        val pCur: Cursor? = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null
        )
        // use() closes the cursor even when reading it throws.
        if (pCur != null) pCur.use {
            // With no phone rows moveToFirst returns false and the next getString throws, which
            // ends in the catch below with an error toast.
            pCur.moveToFirst()
            val phoneNo = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
            return phoneNo
        }
    }
    catch (e: Exception) {
        context.logError(e)
        Toast.makeText(context, R.string.contact_error, Toast.LENGTH_SHORT).show()
        Log.e("PickContact", "Error: ${e.message}")
    }

    return null
}

/**
 * PhoneLookup matches numbers after normalization, so formatting differences in the stored contact
 * do not prevent a match; without the contacts permission null is returned and nothing is cached.
 */
fun Context.findContact(number: String): VoypContact? {

    if(number.isBlank()) return null
    val cached = contactCache[number]
    if(cached != null) return cached

    val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
    if (permission != PackageManager.PERMISSION_GRANTED) {
        return null
    }

    // define the columns you want to get
    val projection = arrayOf(
        ContactsContract.PhoneLookup.DISPLAY_NAME,
        ContactsContract.PhoneLookup.LABEL,
        ContactsContract.PhoneLookup._ID
    )

    // create the filter
    val selectionUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))

    // search
    contentResolver.query(selectionUri, projection, null, null, null).use { cursor ->
        if (cursor?.moveToFirst() == true) {

            val id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
            val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LABEL))

            val contact = VoypContact()
            // The returned contact carries the queried number as given, not the one stored in the
            // address book.
            contact.id = id
            contact.numbers.add(number)
            contact.name = name

            contactCache[number] = contact
            return contact
        }
    }

    return null
}

fun Context.loadContactPhoto(contactId: Long?): ByteArray? {
    if(contactId == null) {
        return null
    }

    val photo = photoCache[contactId]
    if(photo != null) {
        return photo
    }
    try {
        val uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
        // Passing true asks for the high-resolution display photo when one exists, else the
        // thumbnail.
        val input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true)
        if (input == null) {
            return null
        }
        try {
            val bytes = input.use { it.readBytes() }
            photoCache[contactId] = bytes
            return bytes
        } catch (e: Exception) {
            Log.e("Context", "Error retrieving photo input stream", e)
            return null
        }
    }
    catch (e: Throwable) {
        Log.e("Context", "getContactPicture", e)
    }

    return null
}

fun Context.getDeviceCountry(): String? {
    // Once a non-empty SIM value is stored, it stays for the process, so a SIM change is not picked
    // up.
    if(!countryCode.isNullOrEmpty()) {
        return countryCode
    }

    // try obtaining the SIM country iso
    try {
        // A SIM value of "us" is stored as "US".
        val telephonyManager = ContextCompat.getSystemService(this, TelephonyManager::class.java)
        val country = telephonyManager?.simCountryIso?.uppercase()
        countryCode = country
        // An empty SIM value is stored as "" and the locale country is returned without caching,
        // so the next call queries the SIM again.
        if(country == null || country.isEmpty()) {
            return this.resources.configuration.locales.get(0).country
        }
    }
    catch (e: Exception) {
        Log.e("Context", "network country", e)
    }

    // After an exception this returns whatever countryCode held, possibly null.
    return countryCode
}

fun Context.logEvent(event: String, params: Bundle?) {
    Log.d("Events", "log event $event - params (${params ?: "empty"})")
    FirebaseAnalytics.getInstance(this).logEvent(event, params)
}

/**
 * Logs locally and records a non-fatal exception in Crashlytics.
 */
fun Context.logError(throwable: Throwable) {
    Log.w("LOG", throwable)
    FirebaseCrashlytics.getInstance().recordException(throwable)
}

/**
 * Takes the view last for callers that do not use extension syntax.
 */
fun setViewVisibilityAnimated(visibility: Int, duration: Long, view: View) = view.setViewVisibilityAnimated(visibility, duration)

fun fadeIn(duration: Long, view: View) = view.fadeIn(duration)
