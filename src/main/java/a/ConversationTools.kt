package a

import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionParameter
import app.garvarex.data.model.FunctionParameters
import o.Conversation

/**
 * The tools every engine offers the model, and the texts around them. Descriptions that name the
 * user read the signed-in user's name through the conversation.
 */
object ConversationTools {

    private fun userName(conversation: Conversation): String =
        conversation.getApplication().currentUser?.name?.takeIf { it.isNotBlank() } ?: "the user"

    /** The copilot tool: the model asks the user a question and waits for the answer. */
    fun toolName(): String = "ask_user"

    fun toolDescription(conversation: Conversation): String =
        "Ask ${userName(conversation)} for details you need to achieve the goal of the call"

    fun questionDescription(conversation: Conversation): String =
        "The question to ask ${userName(conversation)}"

    fun copilotFunctionCall(conversation: Conversation): FunctionCall = FunctionCall(
        toolName(),
        toolDescription(conversation),
        FunctionParameters(
            type = "object",
            properties = mapOf("question" to FunctionParameter("string", questionDescription(conversation))),
            required = listOf("question")
        )
    )

    /** Offered on every request. */
    fun pressKeyFunctionCall(): FunctionCall = FunctionCall(
        "press_key",
        "Press a key on the phone keypad, for example to pick an option of a phone menu",
        FunctionParameters(
            type = "object",
            properties = mapOf("key" to FunctionParameter("string", "The key to press: 0-9, * or #")),
            required = listOf("key")
        )
    )

    fun calendarCreateFunctionCall(conversation: Conversation): FunctionCall = FunctionCall(
        "add_calendar_event",
        "Add an event to ${userName(conversation)} calendar",
        FunctionParameters(
            type = "object",
            properties = mapOf(
                "date" to FunctionParameter("string", "Start date and time in ISO 8601 format"),
                "title" to FunctionParameter("string", "Title of the event"),
                "description" to FunctionParameter("string", "Description of the event"),
                "location" to FunctionParameter("string", "Location of the event")
            ),
            required = listOf("date", "title")
        )
    )

    fun calendarReadFunctionCall(conversation: Conversation): FunctionCall = FunctionCall(
        "check_free_slot",
        "Check ${userName(conversation)} calendar if a slot is free on a given date and time",
        FunctionParameters(
            type = "object",
            properties = mapOf("date" to FunctionParameter("string", "Date and time in ISO 8601 format")),
            required = listOf("date")
        )
    )

    /** The message is spoken before the call ends. */
    fun hangupFunctionCall(): FunctionCall = FunctionCall(
        "hangup",
        "Hang up the call once the conversation is over",
        FunctionParameters(
            type = "object",
            properties = mapOf("message" to FunctionParameter("string", "Last words to say before hanging up"))
        )
    )

    /** The first line of the person on the phone, translated to the call's language. */
    fun defaultEnglishText(): String = "Hello?"
}
