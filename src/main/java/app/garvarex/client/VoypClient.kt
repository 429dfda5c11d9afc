/*
 * Sends the app's requests to its server. Most public methods ask the signed-in Firebase user for
 * an ID token and pass that token task to a listener class. getPlace, getCallContext and
 * translateSuggestions instead run a listener at once on a token task the caller already holds.
 * Listeners such as CallsRequestListener and PromptRequestListener call authorize to add the
 * bearer token and a timeout. sendLlmRequest encodes messages and function descriptions into one
 * JSON body, readStream consumes a line-per-JSON reply, and buildPrompt either assembles the
 * system prompt locally or fetches it from the server. The base URL and the timeout are read from
 * FirebaseRemoteConfig each time they are used.
 */
package app.garvarex.client

import android.util.Log
import android.widget.Toast
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.VoypUser
import app.garvarex.util.getBooleanPref
import app.garvarex.util.formatNationalDigits
import app.garvarex.util.logError
import com.github.kittinunf.fuel.core.Request
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

class VoypClient(val app: VoypApplication) {

    companion object {
        @JvmStatic
        val serverUrl: String get() {
            val config: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val server = config.getString("server")
            return if(server.isEmpty()) "https://functions.example" else server
        }
    }

    /**
     * encodeDefaults writes properties that still hold their default values. ignoreUnknownKeys
     * lets decoding skip server fields that have no matching property.
     */
    @JvmField val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }


    /**
     * An empty message list calls callback with three nulls before any JSON is built or token
     * requested. Otherwise the body and callback go to ClientTaskListener.
     */
    fun sendLlmRequest(engine: String, messages: List<LlmMessage>, functions: ArrayList<FunctionCall>?, callback: (Any?, Any?, Any?) -> Unit) {
        if (messages.isEmpty()) {
            callback(null, null, null)
            return
        }

        val messageBody = JSONObject()
        val jsonArray = JSONArray()
        val functionArray = JSONArray()

        // Each function becomes an object with a name and a description. A parameters object is
        // added only when function.parameters is non-null.
        functions?.forEach { function ->
            val fun_ = JSONObject()
            fun_.put("name",function.name)
            fun_.put("description",function.description)
            val params = JSONObject()
            function.parameters?.let { functionParameters ->

                params.put("type", functionParameters.type)
                val output = JSONObject()
                // properties is put again on each pass with the same output object, so the final
                // JSON holds every entry. For example, city with type string gives
                // "properties":{"city":{"type":"string","description":...}}. With no entries the
                // key is absent.
                functionParameters.properties.forEach { (k, v) ->
                    val fields = JSONObject()
                    fields.put("type", v.type)
                    fields.put("description", v.description)
                    output.put(k, fields)
                    params.put("properties",output)

                }

                // required is added only when the list is non-null, and an empty list still yields
                // [].
                functionParameters.required?.let {
                    val required = JSONArray()
                    it.forEach {
                        required.put(it)
                    }
                    params.put("required",required)
                }

                fun_.put("parameters", params)
            }
            functionArray.put(fun_)
        }

        messages.forEach {
            val message = JSONObject()
            when (it.type) {
                LlmMessageType.USER -> {
                    message.put("role", "user")
                    message.put("content", it.text)
                }
                LlmMessageType.SYSTEM -> {
                    message.put("role", "system")
                    message.put("content", it.text)
                }
                LlmMessageType.ASSISTANT -> {
                    message.put("role", "assistant")
                    message.put("content", it.text)
                }
                LlmMessageType.FUNCTION -> {
                    message.put("role", "function")
                    // JSONObject.put with a null value removes the key, so name is left out when
                    // functionCall is null.
                    message.put("name", it.functionCall?.name)

                    // id is written only when non-blank, so a blank id is omitted rather than
                    // sent.
                    if (!it.functionCall?.id.isNullOrBlank()) {
                        message.put("id", it.functionCall?.id)
                    }

                    // A null parameters map is sent as an empty object {}.
                    message.put("arguments", JSONObject(it.functionCall?.parameters?: emptyMap<String, String>()))
                }
                LlmMessageType.FUNCTION_RESPONSE -> {
                    if (!it.functionCall?.id.isNullOrBlank()) {
                        message.put("id", it.functionCall?.id)
                    }
                    message.put("name", it.functionCall?.name)
                    message.put("content", it.text)
                    message.put("role", "function_response")
                }
            }
            jsonArray.put(message)
        }

        messageBody.put("engine", engine)
        messageBody.put("messages", jsonArray)
        // The functions key appears only when at least one function was given, so an empty or null
        // list leaves it out.
        if (functionArray.length() > 0) {
            messageBody.put("functions", functionArray)
        }

        val firebaseUser = FirebaseAuth.getInstance().currentUser

        // With no signed-in user nothing is sent and callback is never called. The same holds for
        // the other methods that start from currentUser.
        firebaseUser?.getIdToken(false)?.addOnCompleteListener(ClientTaskListener(this, 0, messageBody, callback))

    }



     /**
      * Each line of the body is parsed as its own JSON object. Its content, which optString turns
      * into an empty string when missing, is appended to output and passed to onDone as a chunk. A
      * line that fails to parse reports its exception, and reading continues. For example, lines
      * {"content":"Hel"} and {"content":"lo"} give chunks "Hel" and "lo", then "Hello" as the
      * second argument. A failure of the reader itself reports once, and the reader is closed in
      * every case.
      */
     fun readStream(stream: InputStream, onDone: (String?, String?, Any?, Exception?, CloseableCanceller) -> Any?) {

         val output = StringBuilder()
        // The same canceller instance goes to every onDone call for this stream.
        val stopStream = CloseableCanceller(stream, 0)
        var reader : BufferedReader? = null
        try {
             reader = BufferedReader(InputStreamReader(stream))

            // Read the response body line by line
            while (true) {
                val line = reader.readLine() ?: break
                Log.d("VoypClient", "LLM stream: $line")
                try {
                    val json = JSONObject(line)
                    val content = json.optString("content")
                    output.append(content)
                    onDone(content, null, null, null, stopStream)
                } catch (e: Exception) {
                    onDone(null,null, null, e, stopStream)
                    app.logError(e)
                }
            }
             onDone(null, output.toString(), null, null, stopStream)

         } catch (e: Exception) {
            app.logError(e)
            onDone(null, null, null, e, stopStream)
        } finally {
            reader?.close()
        }
    }

    fun loadUser(callback: (VoypUser?) -> Any?) {
        val firebaseUser = FirebaseAuth.getInstance().currentUser

        firebaseUser?.getIdToken(false)?.addOnCompleteListener(
            AccountRequestCallback(this, { callback(it as VoypUser?) }, 0))
        return
    }

    fun fetchCall(callSid: String, callback: (Any?) -> Unit) {
        val firebaseUser = FirebaseAuth.getInstance().currentUser

        firebaseUser?.getIdToken(false)?.addOnCompleteListener(
            RequestTaskListener(this, callback, callSid, 4))
        return
    }

    /** The place known for a phone number, or null. */
    fun getPlace(task: Task<GetTokenResult>, number: String, callback: (Any?) -> Unit) {
        // Runs the listener synchronously on the caller's token task instead of requesting a new
        // token.
        RequestTaskListener(this, callback, number, 2).onComplete(task)
    }

    /** The system prompt of the assistant that helps prepare a call to number. */
    fun getCallContext(task: Task<GetTokenResult>, number: String, language: String, callback: (Any?) -> Unit) {
        // Uses mode 2 of RequestCompletion with the number and language. translateSuggestions and
        // say use mode 0, with the target language first and the text second.
        RequestCompletion(this, number, language, callback, 2).onComplete(task)
    }

    /** The call suggestions (a JSON text) translated into locale. */
    fun translateSuggestions(task: Task<GetTokenResult>, locale: String, suggestions: String, callback: (Any?) -> Unit) {
        RequestCompletion(this, locale, suggestions, callback, 0).onComplete(task)
    }

    /** Translates text to language for it to be said on the call. */
    fun say(text: String, language: String, callback: (Any?) -> Unit) {
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnCompleteListener(RequestCompletion(this, language, text, callback, 0))
    }

    fun syncUser(voypUser: VoypUser, callback: (VoypUser?) -> Any?) {

        val firebaseUser = FirebaseAuth.getInstance().currentUser

        firebaseUser?.getIdToken(false)?.addOnCompleteListener(
            ClientTaskListener(this, 2, voypUser, callback))
        return
    }

    /**
     * Adds the bearer header only when the token is non-null. Both the read and connect timeouts
     * then come from the remote "timeout" value, and zero or negative means 10_000. task.result
     * throws when the token task failed, which lands in the catch block. There the user sees a
     * toast with the exception message, or a not-authenticated string, and false tells the caller
     * to report a null result.
     */
    fun authorize(task: Task<GetTokenResult>, request: Request) : Boolean {

        try {
            task.result.token?.let {
                request.header("Authorization", "Bearer $it")
            }

            val config: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            var timeout = config.getLong("timeout").toInt()
            if (timeout <= 0) timeout = 10_000
            request.timeoutRead(timeout)
            request.timeout(timeout)
            return true
        } catch (e: Exception) {
            Log.w("VoypClient", "Error setting up http connection",e)
            var message = e.localizedMessage ?: e.message ?: app.getString(R.string.client_not_authenticated)
            Toast.makeText(app,message, Toast.LENGTH_SHORT).show()
            app.logError(e)
            return false
        }
    }

    /**
     * With local_prompt on, the prompt is built here and passed to callback synchronously, and no
     * token is requested. In that path number and enabled are unused. Otherwise the prompt comes
     * from the server through PromptRequestListener.
     */
    fun buildPrompt(number: String, context: String, language: String, enabled: Boolean, callback: (String?) -> Unit) {
        if (app.getBooleanPref("local_prompt", false)) {
            val current = Locale.US
            val dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, current)
            val name = app.currentUser?.name
            // The template requires the user's name, and without one systemPrompt stays null and
            // callback receives null. [date] becomes a US long date with short time.
            var systemPrompt =
                if (name != null)
                    "Now it's [date]. You are Voyp, a professional and friendly assistant AI assistant tasked with making phone calls on behalf [name]. [name] instruction is: \"[context]\". If you encounter a question about specific details you don't have request input from user. Only use the information you have, don't invent details. Don't talk about another subject"
                        .replace("[name]", name)
                        .replace("[context]",context)
                        .replace("[date]", dateFormat.format(Date()))
                else null
            systemPrompt?.let {
                val contact = app.getBooleanPref("contact_details", true)

                // With contact_details on, each detail is added only when known. With it off, the
                // prompt forbids sharing them.
                if (contact) {
                    val email = app.currentUser?.email
                    if (email != null) {
                        systemPrompt += ". Provide contact details only if required, ${name}'s email is ${email}"
                    }
                    val phone = app.currentUser?.number
                    if (phone != null) {
                        systemPrompt += " and phone number is ${app.formatNationalDigits(phone)}"
                    }
                } else {
                    systemPrompt += ". You can't share contact details"
                }

                val engine = app.aiService?.name

                // Extra instructions depend on the AI service name. "gemini" gets a JSON reply
                // format. "claude" gets the #press_key and #hangup markers, plus #question when
                // the copilot preference is on.
                if (engine == "gemini") {
                    systemPrompt += ". Return a JSON Document\n" +
                            "\n" +
                            "{\n" +
                            "reply: string, // text to reply\n" +
                            "question:string // question to ask ${name} for more details\n" +
                            "}"
                }

                if (app.aiService?.name == "claude") {

                    systemPrompt += ". If you're asked to press a key on the phone reply with #press_key [key]" +
                            ". If you're ready to hangup the call reply with #hangup"
                    val copilot = app.getBooleanPref("copilot", false)
                    if (copilot) {
                        systemPrompt += ". If you don't have enough information and need to ask ${name} a question reply with #question [question to ask]"

                    }
                }

                // Tags starting with "en" add nothing. Other tags append the language's English
                // display name, so "fr-FR" gives "Reply in French".
                if (!language.startsWith("en")) {
                    val inLanguage = Locale.forLanguageTag(language).getDisplayLanguage(current)
                    systemPrompt += ". Reply in $inLanguage"
                }

            }



            callback(systemPrompt)
            return
        }


        val firebaseUser = FirebaseAuth.getInstance().currentUser

        firebaseUser?.getIdToken(false)?.addOnCompleteListener(PromptRequestListener(this, number, context, language, enabled, callback))
    }

}
