/*
 * Roles a message can take, including function calls and their responses.
 */
package app.garvarex.data2

enum class LlmMessageType { USER, ASSISTANT, SYSTEM, FUNCTION, FUNCTION_RESPONSE }
