package app.mcp2

/** Thrown when the server answers HTTP 400: the MCP session has expired. */
class AgentSession(message: String) : Exception(message)
