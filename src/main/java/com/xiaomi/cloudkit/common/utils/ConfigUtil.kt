/*
 * Builds the sync schema from an XML resource in one pull-parser pass and keeps the result in
 * config for the zone, record-type and field lookups. Schemas are saved to and loaded from a JSON
 * file with Gson, so an older copy can be checked against a fresh parse. Each compare function
 * returns the old containers hit by one kind of change, and toMd5 gives a fingerprint of a whole
 * schema. The lookups read only the cache, so until parseConfig has run they return an empty list,
 * null or 0.
 */
package com.xiaomi.cloudkit.common.utils

import android.content.Context
import com.google.gson.Gson
import com.xiaomi.cloudkit.common.utils.protocol.ConfigurationExport
import com.xiaomi.cloudkit.common.utils.protocol.ContainerExport
import com.xiaomi.cloudkit.common.utils.protocol.External
import com.xiaomi.cloudkit.common.utils.protocol.FieldExport
import com.xiaomi.cloudkit.common.utils.protocol.FieldsExport
import com.xiaomi.cloudkit.common.utils.protocol.FileTypeExport
import com.xiaomi.cloudkit.common.utils.protocol.Internal
import com.xiaomi.cloudkit.common.utils.protocol.RecordTypeExport
import com.xiaomi.cloudkit.common.utils.protocol.SchemaExportResponse
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.security.MessageDigest

/**
 * Reads res/xml/ckconfig into a SchemaExportResponse, keeps the last one read for the lookups by
 * zone and database, and stores a copy in filesDir so the next start can tell what changed.
 */
object ConfigUtil {
    private const val TAG = "ConfigUtil"
    private const val CONFIG_FILE = "cloudkit_config.json"
    private const val ZONE_SUFFIX = "#CK#default_scope"

    /**
     * Volatile, so a schema published by parseConfig on one thread is seen by lookups on another;
     * it is replaced whole and never changed in place here.
     */
    @Volatile
    private var config: SchemaExportResponse? = null

    /**
     * Keeps state across events: container and recordType hold the attributes of the element that
     * is open, their child lists are reset at each start tag, and a record type or container is
     * only added when its end tag is reached.
     */
    fun parseConfig(context: Context, resId: Int): SchemaExportResponse? {
        var pkg = ""
        var env = ""
        val containers = mutableListOf<ContainerExport>()
        var container = emptyMap<String, String>()
        var recordTypes = mutableListOf<RecordTypeExport>()
        var recordType = emptyMap<String, String>()
        var fields = mutableListOf<FieldExport>()
        var fileType: FileTypeExport? = null
        var paths: MutableList<String>? = null
        val parser = context.resources.getXml(resId)
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Attributes are collected for every event; on events other than a start tag
                // attributeCount is -1, so the range is empty.
                val attrs = (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) }
                // A container start clears fileType, so a container without a fileType element
                // gets null rather than the previous container's. "encrypted" is true only for the
                // text "true" in any case. A path that comes before any internal or external tag
                // is dropped because paths is still null.
                if (parser.eventType == XmlPullParser.START_TAG) when (parser.name) {
                    "configuration" -> { pkg = attrs["pkg"].orEmpty(); env = attrs["env"].orEmpty() }
                    "container" -> { container = attrs; recordTypes = mutableListOf(); fileType = null }
                    "recordType" -> { recordType = attrs; fields = mutableListOf() }
                    "field" -> fields += FieldExport(attrs["name"].orEmpty(), attrs["type"].orEmpty(), attrs["encrypted"].toBoolean())
                    "fileType" -> fileType = FileTypeExport(Internal(mutableListOf()), External(mutableListOf()))
                    "internal" -> paths = fileType?.internal?.path as MutableList<String>?
                    "external" -> paths = fileType?.external?.path as MutableList<String>?
                    "path" -> parser.nextText().trim().let { paths?.add(it) }
                } else if (parser.eventType == XmlPullParser.END_TAG) when (parser.name) {
                    "recordType" -> recordTypes += RecordTypeExport(recordType["name"].orEmpty(), recordType["databaseName"].orEmpty(), FieldsExport(fields))
                    "container" -> containers += ContainerExport(
                        container["schemaVersion"]?.toInt() ?: 0, container["containerName"].orEmpty(),
                        container["containerId"]?.toInt() ?: 0, container["recordZoneId"]?.toInt() ?: 0,
                        container["e2eeType"]?.toInt() ?: 0, recordTypes, fileType,
                    )
                }
            }
        } finally {
            // The parser is closed even when a non-numeric number attribute throws
            // NumberFormatException; that exception leaves parseConfig without updating config.
            parser.close()
        }
        CKLogger.d(TAG, "parseConfig pkg=$pkg env=$env containers=${containers.size}")
        // The cache is replaced only after a full parse; although the return type is nullable,
        // this path returns a value or throws.
        return SchemaExportResponse(ConfigurationExport(pkg, env, containers)).also { config = it }
    }

    fun loadConfigFromFile(context: Context): SchemaExportResponse? {
        val file = File(context.filesDir, CONFIG_FILE)
        // With no file yet, for example on first start, the result is null, just as it is for a
        // read or parse failure below.
        if (!file.isFile) return null
        return try {
            // Gson returns null for an empty file, so that case also gives null.
            Gson().fromJson(file.readText(), SchemaExportResponse::class.java)
        } catch (e: Exception) {
            CKLogger.e(TAG, "loadConfigFromFile failed", e)
            null
        }
    }

    fun saveConfigToFile(context: Context, config: SchemaExportResponse) {
        // Overwrites the previous copy whole; errors from the write are not caught here.
        File(context.filesDir, CONFIG_FILE).writeText(Gson().toJson(config))
    }

    /** The old containers, when the environment of the whole configuration changed. */
    fun compareEnv(newConfig: SchemaExportResponse, oldConfig: SchemaExportResponse): List<ContainerExport> =
        if (newConfig.configuration.env != oldConfig.configuration.env) oldConfig.configuration.container else emptyList()

    /** The old containers whose record zone the new configuration no longer has. */
    fun compareZones(newConfig: SchemaExportResponse, oldConfig: SchemaExportResponse): List<ContainerExport> {
        // Compares by recordZoneId only: old zones {1, 2} against new zones {2, 3} returns the old
        // container with zone 1.
        val zones = newConfig.configuration.container.map { it.recordZoneId }.toSet()
        return oldConfig.configuration.container.filter { it.recordZoneId !in zones }
    }

    /** The old containers the new configuration no longer has. */
    fun compareContainers(newConfig: SchemaExportResponse, oldConfig: SchemaExportResponse): List<ContainerExport> {
        // Compares by containerId only, so a container that is renamed but keeps its id is not
        // reported.
        val ids = newConfig.configuration.container.map { it.containerId }.toSet()
        return oldConfig.configuration.container.filter { it.containerId !in ids }
    }

    /**
     * Flattens the record types of all containers, so the same database name in two containers
     * gives one merged list; each call returns a new mutable list.
     */
    fun getRecordTypesByDbName(dbName: String): MutableList<String> =
        config?.configuration?.container.orEmpty().flatMap { it.recordType }
            .filter { it.databaseName == dbName }.map { it.name }.toMutableList()

    /**
     * syncExtra must be the zone id followed by the suffix, so zone 12 matches
     * "12#CK#default_scope"; the first matching container wins.
     */
    fun getContainerBySyncExtra(syncExtra: String): ContainerExport? =
        config?.configuration?.container?.find { "${it.recordZoneId}$ZONE_SUFFIX" == syncExtra }

    /**
     * Empty when the container or the record type is not found.
     */
    fun getFieldNames(syncExtra: String, recordType: String): List<String> =
        getContainerBySyncExtra(syncExtra)?.recordType?.find { it.name == recordType }
            ?.fields?.field?.map { it.name }.orEmpty()

    /**
     * Gives 0 both when no container matches and when the container had no schemaVersion
     * attribute.
     */
    fun getSchemaVersionBySyncExtra(syncExtra: String): Int = getContainerBySyncExtra(syncExtra)?.schemaVersion ?: 0

    /**
     * Hashes Gson's JSON form as lowercase hex, so two schemas match only when they serialize
     * identically, including the order of their lists.
     */
    fun toMd5(res: SchemaExportResponse): String =
        MessageDigest.getInstance("MD5").digest(Gson().toJson(res).toByteArray())
            .joinToString("") { "%02x".format(it) }
}
