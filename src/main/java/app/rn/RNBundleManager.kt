/*
 * Turns generated JavaScript source into a React Native bundle file and returns that file's
 * absolute path. buildDynamicBundle first rewrites template literals into quoted concatenation,
 * then applies the regex rewrites from the JsTransformer lambdas, counts unclosed brackets outside
 * strings and comments and appends closers, and adds a fallback module.exports when none appears.
 * The result is wrapped in a function that supplies require, module and exports, appended to the
 * index.android.bundle asset, and written under filesDir/dynamic. The asset is read once per
 * instance and then cached.
 */
package app.rn

import android.app.Application
import android.util.Log

import java.io.File

class RNBundleManager(private val application: Application) {

    /**
     * Holds the asset text after the first build; later calls on the same instance reuse it
     * instead of reopening the asset.
     */
    private var cachedBundle: String? = null

    fun buildDynamicBundle(code: String, componentName: String): String {
        // Convert template literals into plain string concatenation
        val converted = StringBuilder()
        // Outside backticks every character is copied unchanged; inside them the template is
        // rebuilt, e.g. `Hi ${name}!` becomes 'Hi ' + String(name) + '!'.
        var i = 0
        while (i < code.length) {
            if (code[i] == '`') {
                i++
                val parts = mutableListOf<String>()
                val sb = StringBuilder()
                while (i < code.length && code[i] != '`') {
                    // Any pending literal text is flushed as a single-quoted piece before the
                    // expression starts.
                    if (i + 1 < code.length && code[i] == '$' && code[i + 1] == '{') {
                        if (sb.isNotEmpty()) {
                            parts.add("'${sb.toString().replace("'", "\\'").replace("\n", "\\n")}'")
                            sb.clear()
                        }
                        // Depth counts braces so that an object literal inside the expression does
                        // not end it early; the closing brace that brings depth to 0 is consumed
                        // but not copied.
                        var depth = 1
                        i += 2
                        val exprBuf = StringBuilder()
                        while (i < code.length && depth > 0) {
                            if (code[i] == '{') depth++
                            else if (code[i] == '}') depth--
                            if (depth > 0) exprBuf.append(code[i])
                            i++
                        }
                        // String() keeps the result a text concatenation even for numbers:
                        // `${1}${2}` yields String(1) + String(2), giving "12" rather than 3.
                        parts.add("String(" + exprBuf.toString() + ")")
                    } else {
                        // A newline is written as backslash and n, so the single-quoted literal
                        // stays on one line.
                        if (code[i] == '\n') sb.append("\\n")
                        else sb.append(code[i])
                        i++
                    }
                }
                if (sb.isNotEmpty()) {
                    parts.add("'${sb.toString().replace("'", "\\'")}'")
                }
                // Steps past the closing backtick; an unterminated template simply runs to the end
                // of the code.
                if (i < code.length) i++
                converted.append(if (parts.isEmpty()) "''" else parts.joinToString(" + "))
            } else {
                converted.append(code[i])
                i++
            }
        }

        // Pass order matters: const and let become var first, because the destructuring pass
        // matches only var declarations, and block arrows with parenthesised arguments are
        // rewritten before the single-argument expression arrows.
        val transformedCode = converted.toString()
            .replace(Regex("(?m)^(\\s*)(const|let)\\s"), VAR_KEYWORD)
            .replace(Regex("\\(([^)]*)\\)\\s*=>\\s*\\{"), ARROW_BLOCK)
            .replace(Regex("(?<![=!<>])(\\w+)\\s*=>\\s*(?!\\s*\\{)((?:[^,;(){}\\[\\]\\n]|\\((?:[^()]|\\([^()]*\\))*\\)|\\[[^\\[\\]]*])+)"), ARROW_EXPR)
            .replace(Regex("var\\s+\\[([^\\]]+)]\\s*=\\s*(.+);"), DESTRUCTURE_ARRAY)

        // Net counts of open braces, parentheses and brackets; closers decrement them, and a
        // negative count makes the repeat below append nothing.
        var nb = 0; var np = 0; var na = 0
        var j = 0
        while (j < transformedCode.length) {
            val c = transformedCode[j]
            when {
                // A quoted string is skipped up to its matching quote, and a backslash skips the
                // next character so an escaped quote does not end it.
                c == '\'' || c == '"' -> {
                    j++
                    while (j < transformedCode.length && transformedCode[j] != c) {
                        if (transformedCode[j] == '\\') j++
                        j++
                    }
                }
                transformedCode.startsWith("//", j) -> {
                    while (j < transformedCode.length && transformedCode[j] != '\n') j++
                }
                transformedCode.startsWith("/*", j) -> {
                    val e = transformedCode.indexOf("*/", j + 2)
                    // e + 1 lands on the slash of the closing marker and the j++ below steps past
                    // it; an unterminated comment ends the scan.
                    j = if (e < 0) transformedCode.length else e + 1
                }
                else -> when (c) { '{' -> nb++; '}' -> nb--; '(' -> np++; ')' -> np--; '[' -> na++; ']' -> na-- }
            }
            j++
        }
        // Closers go in a fixed order of brackets, parentheses, then braces: "if (a) { f([" gives
        // one of each and becomes "if (a) { f([])}".
        val sb = StringBuilder(transformedCode)
        repeat(na) { sb.append(']') }
        repeat(np) { sb.append(')') }
        repeat(nb) { sb.append('}') }

        // The fallback export is a function, so the wrapper still sees a truthy Component and
        // registers it; that component renders nothing.
        if (!transformedCode.contains("module.exports")) {
            sb.append("\nmodule.exports = function() { return null; };")
            Log.w("RNBundleManager", "LLM code missing module.exports, added fallback")
        }

        if (nb > 0 || np > 0 || na > 0) {
            Log.w("RNBundleManager", "Fixed unbalanced code: braces=$nb, parens=$np, brackets=$na")
        }

        val fixedCode = sb.toString()
        val baseBundle = cachedBundle ?: application.assets.open("index.android.bundle")
            .bufferedReader().use { it.readText() }.also { cachedBundle = it }
        // The wrapper bails out with an error if the React globals are missing; otherwise it
        // always registers under 'OSBotDefault', and componentName only shows up in the log text.
        val dynamicBundle = baseBundle + "\n" + "\n;(function(g) {\n" +
                "  var React = g.__OSBot_React;\n" +
                "  var RN = g.__OSBot_RN;\n" +
                "  if (!React || !RN) {\n" +
                "    console.error('[OSBot] React/RN globals not available');\n" +
                "    return;\n" +
                "  }\n" +
                "  var customRequire = function(name) {\n" +
                "    if (name === 'react') return React;\n" +
                "    if (name === 'react-native') return RN;\n" +
                "    console.warn('[OSBot] Unknown module: ' + name);\n" +
                "    return {};\n" +
                "  };\n" +
                "  var module = { exports: {} };\n" +
                "  (function(require, module, exports) {\n" +
                "    " + fixedCode + "\n" +
                "  })(customRequire, module, module.exports);\n" +
                "  var Component = module.exports;\n" +
                "  if (Component) {\n" +
                "    RN.AppRegistry.registerComponent('OSBotDefault', function() { return Component; });\n" +
                "    console.log('[OSBot] Dynamic component registered: " + escapeJsString(componentName) + "');\n" +
                "  }\n" +
                "})(typeof globalThis !== 'undefined' ? globalThis : typeof global !== 'undefined' ? global : this);\n"

        // Canonical paths resolve any "..", so a name such as "../x" lands outside the dynamic
        // folder, fails the prefix check and throws before anything is written.
        val dynamicDir = File(application.filesDir, "dynamic").canonicalFile
        val uiFile = File(dynamicDir, "$componentName.bundle").canonicalFile
        if (!uiFile.path.startsWith(dynamicDir.path + File.separator)) {
            throw IllegalArgumentException("Invalid component name: $componentName")
        }
        // A name containing a separator, such as "a/b", creates nested folders; an existing file
        // is overwritten.
        uiFile.parentFile?.mkdirs()
        uiFile.writeText(dynamicBundle)

        Log.d("RNBundleManager", "Dynamic bundle saved: ${uiFile.absolutePath} (${dynamicBundle.length} bytes)")

        return uiFile.absolutePath
    }

    private fun escapeJsString(value: String): String {
        val out = StringBuilder()
        for (c in value) {
            when {
                c == '\\' -> out.append("\\\\")
                c == '\'' -> out.append("\\'")
                c == '"' -> out.append("\\\"")
                c == '<' || c == '>' || c.code < 0x20 || c == '\u2028' || c == '\u2029' ->
                    out.append(String.format("\\u%04x", c.code))
                else -> out.append(c)
            }
        }
        return out.toString()
    }
}
