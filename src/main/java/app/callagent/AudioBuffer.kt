package app.callagent

import java.io.ByteArrayOutputStream

/** Holds the PCM of the current synthesis; start clears it, stop ends taking more. */
class AudioBuffer {
    private val out = ByteArrayOutputStream()
    @Volatile var sampleRate = 0
        private set
    @Volatile private var active = false

    @Synchronized fun start(sampleRate: Int) {
        out.reset()
        this.sampleRate = sampleRate
        active = true
    }

    @Synchronized fun write(data: ByteArray) {
        if (active) out.write(data)
    }

    @Synchronized fun stop() {
        active = false
    }

    @Synchronized fun bytes(): ByteArray = out.toByteArray()
}
