/*
 * Holds one function call's id, name and argument text buffer.
 */
package app.aichat

data class OpenAiFunctionReader(val functionId: String, val functionName: String, val args: StringBuilder = StringBuilder())
