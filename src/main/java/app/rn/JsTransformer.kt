package app.rn

// Turns a "const"/"let" declaration into "var", keeping the indentation
internal val VAR_KEYWORD: (MatchResult) -> CharSequence = { match ->
    match.groupValues[1] + "var "
}

// Turns "(args) => {" into "function(args) {"
internal val ARROW_BLOCK: (MatchResult) -> CharSequence = { match ->
    "function(" + match.groupValues[1] + ") {"
}

// Turns "arg => expr" into "function(arg) { return expr }"; the expression ends at a comma,
// semicolon, closing bracket or line end outside its own brackets
internal val ARROW_EXPR: (MatchResult) -> CharSequence = { match ->
    "function(" + match.groupValues[1] + ") { return " + match.groupValues[2].trimEnd() + " }"
}

// Turns "var [a, b] = src;" into "var _ref_a_b = src; var a = _ref_a_b[0]; var b = _ref_a_b[1];"
internal val DESTRUCTURE_ARRAY: (MatchResult) -> CharSequence = { match ->
    val names = match.groupValues[1].split(",").map { it.trim() }
    val source = match.groupValues[2].trim()
    val temp = "_ref_" + names.joinToString("_")
    "var $temp = $source; " + names.mapIndexed { index, name -> "var $name = $temp[$index];" }.joinToString(" ")
}
