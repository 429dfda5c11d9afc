package app.garvarex.client

import app.garvarex.data.model.FunctionCallRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CompletionParserTest {
    private fun parse(json: String): Triple<String?, FunctionCallRequest?, Exception?> {
        var out: Triple<String?, FunctionCallRequest?, Exception?>? = null
        runBlocking { CompletionParser(Result.success(json)) { r, f, e -> out = Triple(r, f, e) }.invoke(GlobalScope) }
        return out!!
    }

    @Test
    fun errorWinsAndFunctionArgumentsBecomeText() {
        assertEquals("boom", parse("""{"error":"boom","response":"hi"}""").third?.message)
        val (response, call, error) = parse("""{"response":"ok","function":{"name":"press_key","id":"","arguments":{"key":5}}}""")
        assertNull(error)
        assertEquals("ok", response)
        assertEquals("press_key", call?.name)
        assertNull(call?.id)
        assertEquals("5", call?.parameters?.get("key"))
    }
}
