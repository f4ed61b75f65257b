package memorysearch

import app.files.SearchMatch
import java.io.File

/** One memory file found by memory_search: how many keyword matches hit it, and its matched lines. */
data class MemoryHit(val file: File, val count: Int, val matches: List<SearchMatch>)
