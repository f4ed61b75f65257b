/*
 * Speech recognition settings where only language is stored and is always zh-CN; partial results,
 * VAD and a 2000 ms silence timeout are fixed and appear only in hashCode and toString.
 */
package app.settings;

public final class AsrConfig {
    public final String language;

    public AsrConfig() {
        this.language = "zh-CN";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AsrConfig)) {
            return false;
        }
        AsrConfig asrConfig = (AsrConfig) obj;
        // String.equals 比较 UTF-16 代码单元.asrConfig.language 长度相等 + 所有字符相同
        return this.language.equals(asrConfig.language);
    }

    @Override
    public int hashCode() {
        // The constants fold in as Boolean.hashCode(true) = 1231 twice and Long.hashCode(2000L) =
        // 2000, giving ((h*31 + 1231)*31 + 1231)*31 + 2000 for a language hash h, so configs equal
        // by language hash equally.
        int result = (((this.language.hashCode() * 31) + Boolean.hashCode(true)) * 31   // enablePartialResults
            + Boolean.hashCode(true)) * 31;                                              // enableVad
        return (result + Long.hashCode(2000L)); // silenceTimeoutMs
    }

    @Override
    public String toString() {
        return "AsrConfig(language=" + this.language + ", enablePartialResults=true, enableVad=true, silenceTimeoutMs=2000)";
    }
}
