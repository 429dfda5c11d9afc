/*
 * Handles each streamed chat delta, or the stream error, from one model request. Tool calls for
 * free-slot checks, contact lookups by name or relationship, place search and place lookup are
 * answered by appending a FUNCTION and a FUNCTION_RESPONSE message to the shared messageHistory
 * and sending a new request with a fresh stream id; the two place tools hand that work to a
 * FunctionCallCallback run after an ID token arrives. Plain text builds up in contentBuffer and is
 * shown at sentence ends. When a delta has neither a handled tool call nor content, the last
 * tool-call delta kept in lastDelta decides: launch MainActivity with a call context, show the
 * buffered text, or show an error. The caller owns lastDelta, contentBuffer and messageHistory,
 * and this handler changes all three.
 */
package call

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Relation
import android.text.format.DateUtils
import android.util.Log
import androidx.core.content.ContextCompat
import app.garvarex.MainActivity
import app.garvarex.VoypApplication
import app.aichat.OpenAiChatService
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data2.VoypContact
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.ui.call.CallContextActivity
import app.garvarex.client.RequestCompletion
import app.garvarex.client.RequestTaskListener
import com.aallam.openai.api.chat.ChatDelta
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID
import kotlin.jvm.internal.Ref
import app.aichat.OpenAiMappers
import app.garvarex.util.formatE164
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.parseDateMillis

// Handles streamed chat deltas: dispatches tool calls and collects the context text.
class FunctionCallStreamHandler(
    private val lastDelta: Ref.ObjectRef<ChatDelta?>,
    private val contentBuffer: StringBuilder,
    private val controller: OpenAIService,
    private val streamId: String,
    private val messageHistory: MutableList<LlmMessage>,
) : (ChatDelta?, Throwable?) -> Unit {

    override fun invoke(delta: ChatDelta?, err: Throwable?) {
        // An error ends handling of this delta. The listener must be a CallContextActivity,
        // because the cast throws for any other type. If localizedMessage is null, toString()
        // supplies the text shown.
        if (err != null) {
            val listener = controller.listener
            if (listener != null) {
                val activity = listener as CallContextActivity
                activity.runOnUiThread { activity.showError(err.localizedMessage ?: err.toString()) }
            }
            return
        }

        // Only the first tool call of a delta is examined; any others in the same delta are
        // ignored.
        val latestChunk = delta?.toolCalls?.firstOrNull()
        val function = latestChunk?.function

        // A delta with no tool call, or whose first tool call has no function, skips every tool
        // branch and falls through to the content and end-of-stream handling below.
        if (delta != null && latestChunk != null && function != null) {
            // Any tool-call delta is stored before dispatch, so the end-of-stream branch can later
            // parse the arguments of the last one seen.
            lastDelta.element = delta

            // Shows the context right away with the final flag true; sentence-end updates from
            // plain text pass false.
            if (function.name == "make_call") {
                // Argument values read in the branches below must be strings or absent, because
                // "as String?" throws on any other type and an absent key gives null.
                val args = OpenAiMappers.parseToolArguments(delta)
                val contextField = args["context"] as String?
                if (contextField != null) {
                    controller.listener?.showContext(contextField, streamId, true)
                }
                return
            }

            // The free-slot name comes from the service instance, while the other tool names come
            // from OpenAiChatService itself.
            if (function.name == controller.application.openAiChatService.checkFreeSlotFunction().name) {
                val args = OpenAiMappers.parseToolArguments(delta)
                val date = args["date"] as String?
                if (date != null) {
                    // A date that parseDateMillis cannot read gives null, so no messages are added
                    // and no follow-up request is sent.
                    val utc = parseDateMillis(date)
                    if (utc != null) {
                        Log.i("OpenAIConversation", "Checking free slot for $date - ${java.util.Date(utc)}")
                        // The slot checked is one hour long. For example, utc = 1000 checks
                        // [1000, 3601000).
                        val isFree = controller.application.calendarStore.isSlotFree(utc, DateUtils.HOUR_IN_MILLIS + utc)

                        // The tool call id ties the request and response messages to the model's
                        // call; it is null when the delta has no id.
                        val toolCallId = delta.toolCalls?.firstOrNull()?.id?.id
                        val fnReq = FunctionCallRequest(function.name, args, toolCallId)
                        // The request message carries the text buffered so far, and the response
                        // is the literal text "{free: true}" or "{free: false}"; the order must
                        // stay request before response.
                        messageHistory.addAll(
                            listOf(
                                LlmMessage(contentBuffer.toString(), LlmMessageType.FUNCTION, function.name, fnReq),
                                LlmMessage("{free: $isFree}", LlmMessageType.FUNCTION_RESPONSE, function.name, fnReq)
                            )
                        )
                        // Each follow-up request gets a fresh stream id.
                        val nextStreamId = UUID.randomUUID().toString()
                        // The conversation goes on in a new request over the extended history,
                        // under a new id, while this handler keeps its own streamId.
                        controller.sendWithFunctions(nextStreamId, messageHistory)
                    }
                }
                return
            }

            // This matches the same tool as the "make_call" check above if the two names are
            // equal, and it shows the context in the same way.
            if (function.name == OpenAiChatService.makeCallFunction().name) {
                val args = OpenAiMappers.parseToolArguments(delta)
                val contextField = args["context"] as String?
                if (contextField != null) {
                    controller.listener?.showContext(contextField, streamId, true)
                }
                return
            }

            // Place search is asynchronous: the history update and the follow-up request are left
            // to FunctionCallCallback, created here with 0 where the place lookup passes 1.
            if (function.name == OpenAiChatService.searchPlacesFunction().name) {
                val args = OpenAiMappers.parseToolArguments(delta)
                val query = args["query"] as String?
                if (query != null) {
                    Log.i("CallContext", "searching places $query")
                    val client = controller.application.voypClient
                    val callback = FunctionCallCallback(function, args, delta, messageHistory, controller, 0)
                    // With no signed-in user nothing is sent, and the model gets no reply for this
                    // tool call.
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    if (currentUser != null) {
                        // getIdToken(false) does not force a token refresh, so a cached token may
                        // be used.
                        currentUser.getIdToken(false)?.addOnCompleteListener(RequestTaskListener(client, callback, query, 7))
                    }
                }
                return
            }

            if (function.name == OpenAiChatService.getPlaceFunction().name) {
                val args = OpenAiMappers.parseToolArguments(delta)
                val place = args["place"] as String?
                if (place != null) {
                    // A missing location becomes an empty string, so only the place is required.
                    val location = args["location"] as String? ?: ""
                    Log.i("CallContext", "searching place $place, $location")
                    val client = controller.application.voypClient
                    val callback = FunctionCallCallback(function, args, delta, messageHistory, controller, 1)
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    if (currentUser != null) {
                        currentUser.getIdToken(false)?.addOnCompleteListener(RequestCompletion(client, place, location, callback, 1))
                    }
                }
                return
            }
            // Contact lookups run on the calling thread, and their FUNCTION message has empty
            // content, unlike the free-slot request, which carries the buffered text.
            if (function.name == OpenAiChatService.getContactByNameFunction().name) {
                val args = OpenAiMappers.parseToolArguments(delta)
                val name = args["name"] as String?
                if (name != null) {
                    val contacts: List<VoypContact> = fetchContactsByName(name, controller.application)
                    val fnReq = FunctionCallRequest(function.name, args, toolCallId(delta))
                    messageHistory.add(LlmMessage("", LlmMessageType.FUNCTION, function.name, fnReq))
                    // Passing null as the relationship yields the name-search text; the
                    // relationship branch passes its word instead.
                    val textBlock = OpenAIService.contactsToText(null, contacts)
                    messageHistory.add(LlmMessage(textBlock, LlmMessageType.FUNCTION_RESPONSE, function.name, fnReq))
                    val nextStreamId = UUID.randomUUID().toString()
                    controller.sendWithFunctions(nextStreamId, messageHistory)
                }
                return
            }
            // Same flow as the name lookup, except that contacts are found through relation rows
            // and the relationship word goes into the text block.
            if (function.name == OpenAiChatService.getContactByRelationshipFunction().name) {
                val args = OpenAiMappers.parseToolArguments(delta)
                val relationship = args["relationship"] as String?
                if (relationship != null) {
                    val contacts: List<VoypContact> = fetchContactsByRelationship(relationship, controller.application)
                    val fnReq = FunctionCallRequest(function.name, args, toolCallId(delta))
                    messageHistory.add(LlmMessage("", LlmMessageType.FUNCTION, function.name, fnReq))
                    val textBlock = OpenAIService.contactsToText(relationship, contacts)
                    messageHistory.add(LlmMessage(textBlock, LlmMessageType.FUNCTION_RESPONSE, function.name, fnReq))
                    val nextStreamId = UUID.randomUUID().toString()
                    controller.sendWithFunctions(nextStreamId, messageHistory)
                }
                return
            }
        }

        // Reached only when no tool branch returned; content text is collected here.
        val deltaText = delta?.content
        if (delta != null && deltaText != null) {
            if (deltaText.isNotEmpty()) {
                contentBuffer.append(deltaText)
                // A chunk ending in ".", "?" or "!" pushes the whole buffer as a non-final update.
                // For example, chunks "Hi" and " there." show "Hi there." after the second chunk;
                // a chunk such as "e.g." also triggers an update.
                if (deltaText.endsWith(".") || deltaText.endsWith("?") || deltaText.endsWith("!")) {
                    controller.listener?.showContext(contentBuffer.toString(), streamId, false)
                }
            }
        } else {
            // This branch runs when the delta is null or has no content, which is how the end of
            // the stream is treated here.
            val lastDeltaValue = lastDelta.element
            if (lastDeltaValue != null) {
                val args = OpenAiMappers.parseToolArguments(lastDeltaValue)
                Log.d("CallContext", "llm OPENAI Context function call $args")
                val contextField = args["context"] as String?
                if (contextField != null) {
                    val listener = controller.listener
                    if (listener != null) {
                        // A missing or blank number falls back to activity.callSpeechTag().
                        val number = args["number"] as String? ?: ""
                        val activity = listener as CallContextActivity
                        activity.logEvent("call_context_function", null)
                        // The context activity finishes before MainActivity starts, with the
                        // target number, a call action and the context passed as extras.
                        activity.finish()
                        val target = if (number.isBlank()) activity.callSpeechTag() else number
                        val intent = Intent(activity, MainActivity::class.java)
                        intent.putExtra("app.garvarex.number", target)
                        intent.putExtra("app.garvarex.action", "app.garvarex.call")
                        intent.putExtra("app.garvarex.context", contextField)
                        activity.startActivity(intent)
                    }
                }
            } else if (!contentBuffer.isBlank()) {
                // With no tool call seen, the buffered text is shown as the final context.
                controller.listener?.showContext(contentBuffer.toString(), streamId, true)
            } else {
                val listener = controller.listener
                if (listener != null) {
                    // Having neither a tool call nor any text, the handler reports "No context
                    // found" on the UI thread.
                    val error = UnknownError("No context found")
                    val activity = listener as CallContextActivity
                    activity.runOnUiThread { activity.showError(error.message) }
                }
            }
        }
    }

    private fun toolCallId(delta: ChatDelta): String? = delta.toolCalls?.firstOrNull()?.id?.id

    /**
     * Returns only contacts whose display name contains the given text and that have at least one
     * phone number, each with its non-blank numbers in E.164 form. Phones are queried once per
     * matching contact. An error on one contact logs it and skips that contact, and an error in
     * the main query returns what was collected so far.
     */
    private fun fetchContactsByName(name: String, application: VoypApplication): List<VoypContact> {
        // A blank name would make the LIKE pattern "%%" match every contact, so it returns nothing
        // instead. A permission result other than PERMISSION_GRANTED also returns an empty list.
        if (name.isBlank() ||
            ContextCompat.checkSelfPermission(application, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED
        ) {
            return emptyList()
        }
        val contacts = ArrayList<VoypContact>()
        try {
            // A null cursor yields the empty list.
            val cursor = application.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf("display_name", "has_phone_number", "_id"),
                "display_name LIKE ?",
                arrayOf("%$name%"),
                null
            ) ?: return contacts
            // use closes the cursor even when an exception leaves the loop.
            cursor.use {
                while (cursor.moveToNext()) {
                    val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                    val displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"))
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("has_phone_number")) <= 0) {
                        continue
                    }
                    try {
                        // A null phone cursor still adds the contact, but with no numbers.
                        val phones = application.contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            "contact_id = ?",
                            arrayOf(id),
                            null
                        )
                        val contact = VoypContact()
                        contact.name = displayName
                        contact.id = id
                        phones?.use {
                            while (phones.moveToNext()) {
                                // In phone rows, data1 holds the number.
                                val number = phones.getString(phones.getColumnIndexOrThrow("data1"))
                                if (!number.isBlank()) {
                                    contact.numbers.add(application.formatE164(number))
                                }
                            }
                        }
                        contacts.add(contact)
                    } catch (e: Exception) {
                        application.logError(e)
                    }
                }
            }
        } catch (e: Exception) {
            application.logError(e)
        }
        return contacts
    }

    /**
     * Finds relation rows of the mapped type and, for each row, adds the result of a name search
     * on the related person's name. Because the name match uses LIKE, the related name "Ann" also
     * returns a contact named "Joanne". A person named in several rows, or matched by several
     * names, can appear more than once.
     */
    private fun fetchContactsByRelationship(relationship: String, application: VoypApplication): List<VoypContact> {
        if (relationship.isBlank()) {
            return emptyList()
        }
        // Relation types as stored in ContactsContract.CommonDataKinds.Relation
        val type = when (relationship.lowercase()) {
            "father" -> Relation.TYPE_FATHER
            "friend" -> Relation.TYPE_FRIEND
            "mother" -> Relation.TYPE_MOTHER
            "parent" -> Relation.TYPE_PARENT
            "sister" -> Relation.TYPE_SISTER
            "partner" -> Relation.TYPE_PARTNER
            "son" -> Relation.TYPE_CHILD
            "wife" -> Relation.TYPE_SPOUSE
            "child" -> Relation.TYPE_CHILD
            "brother" -> Relation.TYPE_BROTHER
            "manager" -> Relation.TYPE_MANAGER
            "husband" -> Relation.TYPE_SPOUSE
            "assistant" -> Relation.TYPE_ASSISTANT
            "daughter" -> Relation.TYPE_CHILD
            else -> -1
        }
        // Relationship words outside the table map to -1 and give an empty list. Several words
        // share a type: "son", "child" and "daughter" are all TYPE_CHILD, and "wife" and "husband"
        // are both TYPE_SPOUSE. The results therefore cannot tell these apart.
        if (type < 0 ||
            ContextCompat.checkSelfPermission(application, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED
        ) {
            return emptyList()
        }
        val contacts = ArrayList<VoypContact>()
        try {
            // A null cursor yields the empty list.
            val cursor = application.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf("contact_id", "display_name", "data1", "data2"),
                "mimetype = ? AND data2 = ?",
                arrayOf("vnd.android.cursor.item/relation", type.toString()),
                null
            ) ?: return contacts
            cursor.use {
                while (cursor.moveToNext()) {
                    val id = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"))
                    val displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"))
                    // The row belongs to the contact who has the relation; data1 names the related
                    // person, who is offered with the numbers found under that name.
                    val relatedName = cursor.getString(cursor.getColumnIndexOrThrow("data1")) ?: ""
                    Log.d("Contact", "Contact ID: $id, Name: $displayName, related: $relatedName")
                    // A missing related name becomes "", which fetchContactsByName turns into an
                    // empty result. Each call checks the contacts permission again.
                    contacts.addAll(fetchContactsByName(relatedName, application))
                }
            }
        } catch (e: Exception) {
            // Contacts added before the failure are still returned.
            application.logError(e)
        }
        return contacts
    }
}
