/*
 * Exposes a "timer" tool that an AI model calls with a JSON object, and lets it create, read,
 * change, cancel and list timers that run a task at a set time. execute reads "action" and hands
 * the input to one handler, and each handler returns readable text in a ToolSuccess or a reason in
 * a ToolFailure with shouldRetry false. Timers are stored as TimerEntity rows through TimerDao and
 * armed through TimerScheduler. Creation stores a row first and then schedules it, an update
 * cancels the schedule and then stores and reschedules, and a cancel unschedules and then marks
 * the row "cancelled". Every timer made here gets the conversation id "__background_tasks__", and
 * the list action reads only pending timers with that id.
 */
package app.wifi

import android.util.Log
import app.agent2.TimerDao
import app.cron.CronTimeCalculator
import app.storage2.TimerEntity
import app.timer.TimerScheduler
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 定时器工具 - AI调用此工具来创建、查询、更新、取消定时器
 *
 * 功能：
 * - set：创建一次性或循环定时器
 * - get：查询指定定时器详情
 * - update：修改定时器的标签、任务或触发时间
 * - cancel：取消指定定时器
 * - list：列出所有待执行的定时器
 */
class TimerTool(
    private val timerRepository: TimerDao,
    private val timerScheduler: TimerScheduler
) : ToolDefinition2 {

    override val name = "timer"

    override val id: String? = null

    /**
     * The getter returns title, so description and title always give the same text.
     */
    override val description: String get() = title

    override val tags: List<String> = emptyList()

    override val isAvailable: Boolean = true

    override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT

    /**
     * The text steers the model towards a system alarm tool for plain reminders, and names the
     * three time sources that createTimer accepts one at a time.
     */
    override val title = "定时执行 AI 任务（如发送消息、TTS 朗读、查询数据等）。\n" +
            "重要：简单的闹钟/提醒请优先使用系统闹钟工具；仅在系统闹钟不可用、或到点时需要执行 AI 动作时才使用本工具。\n" +
            "操作：\n" +
            "- set：创建定时器，需提供以下之一：delay_seconds（延迟秒数）、trigger_time（ISO 8601 绝对时间）、cron（循环表达式）。\n" +
            "- get：按 timer_id 查询定时器详情。\n" +
            "- update：修改已有定时器的任务、标签或触发时间。\n" +
            "- cancel：按 timer_id 取消待执行的定时器。\n" +
            "- list：列出所有待执行的定时器。"

    /**
     * Only "action" is required by the schema; the handlers themselves check that set has a task
     * and that get, update and cancel have a timer_id.
     */
    override val parameters = buildJsonObject {
        put("type", "object")
        put("required", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive("action")) })
        put("properties", buildJsonObject {
            put("action", buildJsonObject {
                put("type", kotlinx.serialization.json.JsonPrimitive("string"))
                put("description", kotlinx.serialization.json.JsonPrimitive("要执行的操作：set（创建）、get（查询）、update（修改）、cancel（取消）、list（列表）"))
                // These five values are the same strings that execute matches, and any other value
                // is answered by its else branch.
                put("enum", buildJsonArray {
                    add(kotlinx.serialization.json.JsonPrimitive("set"))
                    add(kotlinx.serialization.json.JsonPrimitive("get"))
                    add(kotlinx.serialization.json.JsonPrimitive("update"))
                    add(kotlinx.serialization.json.JsonPrimitive("cancel"))
                    add(kotlinx.serialization.json.JsonPrimitive("list"))
                })
            })
            // Both handlers read this with longOrNull, so a value that cannot be read as a whole
            // number becomes null and counts as not given.
            put("delay_seconds", buildJsonObject {
                put("type", kotlinx.serialization.json.JsonPrimitive("integer"))
                put("description", kotlinx.serialization.json.JsonPrimitive("从现在起延迟的秒数（单次定时器），如 3600 表示 1 小时后"))
            })
            put("trigger_time", buildJsonObject {
                put("type", kotlinx.serialization.json.JsonPrimitive("string"))
                // The example has no offset; parseTriggerTime reads such values in the default
                // time zone of the device.
                put("description", kotlinx.serialization.json.JsonPrimitive("绝对触发时间，ISO 8601 格式，如 2025-01-15T09:00:00（单次定时器）"))
            })
            put("cron", buildJsonObject {
                put("type", kotlinx.serialization.json.JsonPrimitive("string"))
                // The expression is checked with CronTimeCalculator.parseCronFields before
                // anything is stored, and its next match after now becomes the first trigger time.
                put("description", kotlinx.serialization.json.JsonPrimitive("Cron 循环表达式（5 字段：分 时 日 月 周），如 '0 9 * * *' 每天早上9点，'0 12 * * *' 每天中午12点，'30 8 * * 1-5' 工作日早上8:30"))
            })
            put("task", buildJsonObject {
                put("type", kotlinx.serialization.json.JsonPrimitive("string"))
                put("description", kotlinx.serialization.json.JsonPrimitive("定时器触发时要执行的任务描述（set 时必填），如「朗读天气预报」"))
            })
            put("label", buildJsonObject {
                put("type", kotlinx.serialization.json.JsonPrimitive("string"))
                put("description", kotlinx.serialization.json.JsonPrimitive("定时器的可读标签（set 时可选），便于在列表中识别"))
            })
            put("timer_id", buildJsonObject {
                put("type", kotlinx.serialization.json.JsonPrimitive("string"))
                put("description", kotlinx.serialization.json.JsonPrimitive("定时器 ID（cancel/get/update 时必填）"))
            })
        })
    }

    /**
     * A missing "action" key ends the call with a failure before any handler runs.
     */
    override suspend fun execute(input: JsonObject, context: ExecutionContext): ToolResult {
        val action = input["action"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: action", shouldRetry = false)

        return when (action) {
            "set" -> createTimer(input)
            "get" -> getTimer(input)
            "update" -> updateTimer(input)
            "cancel" -> cancelTimer(input)
            "list" -> listTimers()
            else -> ToolFailure("Unknown action: $action. Use set, get, update, cancel, or list.", shouldRetry = false)
        }
    }

    /**
     * 创建定时器
     */
    private suspend fun createTimer(input: JsonObject): ToolResult {
        // task is the only required field for set. A label that is left out becomes the first 30
        // characters of the task, so a 45-character task gives a 30-character label.
        val task = input["task"]?.jsonPrimitive?.contentOrNull
            ?: return ToolFailure("Missing required parameter: task", shouldRetry = false)
        val label = input["label"]?.jsonPrimitive?.contentOrNull
            ?: task.take(30)

        val delaySeconds = input["delay_seconds"]?.jsonPrimitive?.longOrNull
        val triggerTime = input["trigger_time"]?.jsonPrimitive?.contentOrNull
        val cron = input["cron"]?.jsonPrimitive?.contentOrNull

        // Counts how many of the three time sources are present, and exactly one is needed. For
        // example, delay_seconds 60 with a cron gives 2 and is rejected, and none of them gives 0
        // and is rejected too.
        val provided = listOfNotNull(delaySeconds, triggerTime, cron).size
        if (provided == 0) {
            return ToolFailure(
                "Must provide one of: delay_seconds, trigger_time, or cron",
                shouldRetry = false
            )
        }
        if (provided > 1) {
            return ToolFailure(
                "Provide only one of: delay_seconds, trigger_time, or cron",
                shouldRetry = false
            )
        }

        // nextTimerId is called before the checks below, so it still runs when one of those checks
        // then fails.
        val timerId = timerRepository.nextTimerId()
        // This single timestamp is used both to work out the trigger and as createdAt.
        val now = System.currentTimeMillis()

        val resolvedTrigger: Long
        val resolvedCron: String?

        when {
            delaySeconds != null -> {
                if (delaySeconds <= 0) {
                    return ToolFailure("delay_seconds must be positive", shouldRetry = false)
                }
                // The seconds are turned into milliseconds from now; 3600 gives now + 3,600,000.
                resolvedTrigger = now + delaySeconds * 1000
                resolvedCron = null
            }
            triggerTime != null -> {
                // A null result means that no pattern matched. A parsed time that is not strictly
                // later than now is also rejected.
                val parsedMillis = parseTriggerTime(triggerTime)
                if (parsedMillis == null) {
                    return ToolFailure(
                        "Invalid trigger_time format. Use ISO 8601, e.g. 2025-01-15T09:00:00",
                        shouldRetry = false
                    )
                }
                if (parsedMillis <= now) {
                    return ToolFailure("trigger_time must be in the future", shouldRetry = false)
                }
                resolvedTrigger = parsedMillis
                resolvedCron = null
            }
            cron != null -> {
                // 验证 cron 表达式
                try {
                    // The call is used only as a check and its result is dropped; any exception it
                    // throws becomes a failure.
                    CronTimeCalculator.parseCronFields(cron)
                } catch (e: Exception) {
                    return ToolFailure(
                        "Invalid cron expression: $cron. Use 5-field format: minute hour day month weekday",
                        shouldRetry = false
                    )
                }
                // 计算第一次触发时间
                val nextMillis = CronTimeCalculator.nextCronTime(now, cron)
                    ?: return ToolFailure(
                        "Cannot compute next trigger time for cron: $cron",
                        shouldRetry = false
                    )
                // Only this branch keeps a cron value. The one-time branches store null, and get
                // and list use that to tell recurring timers from one-time ones.
                resolvedTrigger = nextMillis
                resolvedCron = cron
            }
            else -> return ToolFailure("Unexpected state", shouldRetry = false)
        }

        // status "pending" is what update and cancel require later. The fixed conversationId is
        // the key that listTimers searches by.
        val timer = TimerEntity(
            id = timerId,
            label = label,
            task = task,
            triggerTimeMillis = resolvedTrigger,
            conversationId = "__background_tasks__",
            status = "pending",
            createdAt = now,
            cron = resolvedCron,
            firedAt = null
        )

        // The row is stored before it is scheduled, so a scheduled timer always has a stored
        // record.
        timerRepository.insertTimer(timer)
        timerScheduler.scheduleTimer(timer)

        val typeDesc = if (resolvedCron != null) "循环定时器 (cron: $resolvedCron)" else "单次定时器"
        // The trigger time is shown in the default locale and time zone, and the same format is
        // used in the other handlers.
        val triggerDesc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date(resolvedTrigger))
        Log.d("TimerTool", "Created timer: $timerId, type=$typeDesc, trigger=$triggerDesc")

        return ToolSuccess(buildString {
            appendLine("定时器创建成功")
            appendLine("- ID: $timerId")
            appendLine("- 标签: $label")
            appendLine("- 类型: $typeDesc")
            appendLine("- 下次触发: $triggerDesc")
            appendLine("- 任务: $task")
        })
    }

    /**
     * 更新定时器
     */
    private suspend fun updateTimer(input: JsonObject): ToolResult {
        // The id must exist and the timer must still be pending, in that order; otherwise a
        // failure is returned and nothing changes.
        val timerId = input["timer_id"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: timer_id", shouldRetry = false)

        val timer = timerRepository.findTimer(timerId)
            ?: return ToolFailure("Timer not found: $timerId", shouldRetry = false)

        if (timer.status != "pending") {
            return ToolFailure(
                "Timer $timerId is ${timer.status}, only pending timers can be updated",
                shouldRetry = false
            )
        }

        val newTask = input["task"]?.jsonPrimitive?.contentOrNull
        val newLabel = input["label"]?.jsonPrimitive?.contentOrNull
        val newDelay = input["delay_seconds"]?.jsonPrimitive?.longOrNull
        val newTriggerTime = input["trigger_time"]?.jsonPrimitive?.contentOrNull
        val newCron = input["cron"]?.jsonPrimitive?.contentOrNull

        // Unlike set, giving no time source is allowed here and leaves the trigger and cron as
        // they are; only giving more than one is rejected.
        val timeChanges = listOfNotNull(newDelay, newTriggerTime, newCron)
        if (timeChanges.size > 1) {
            return ToolFailure(
                "Provide only one of: delay_seconds, trigger_time, or cron",
                shouldRetry = false
            )
        }

        val now = System.currentTimeMillis()
        // The values start as the stored ones, so a call that changes only the label or task keeps
        // the old schedule, including a recurring cron.
        var newTriggerMillis = timer.triggerTimeMillis
        var newCronExpr = timer.cron

        if (timeChanges.isNotEmpty()) {
            when {
                newDelay != null -> {
                    if (newDelay <= 0) {
                        return ToolFailure("delay_seconds must be positive", shouldRetry = false)
                    }
                    // A delay or an absolute time turns the timer into a one-time timer by
                    // clearing cron; a new cron makes it recurring from its next match.
                    newTriggerMillis = now + newDelay * 1000
                    newCronExpr = null // 改为单次定时器
                }
                newTriggerTime != null -> {
                    val parsed = parseTriggerTime(newTriggerTime)
                    if (parsed == null) {
                        return ToolFailure("Invalid trigger_time format", shouldRetry = false)
                    }
                    if (parsed <= now) {
                        return ToolFailure("trigger_time must be in the future", shouldRetry = false)
                    }
                    newTriggerMillis = parsed
                    newCronExpr = null // 改为单次定时器
                }
                newCron != null -> {
                    // This is the same cron check as in createTimer, with a shorter error message.
                    try { CronTimeCalculator.parseCronFields(newCron) } catch (e: Exception) {
                        return ToolFailure("Invalid cron expression: $newCron", shouldRetry = false)
                    }
                    val nextMillis = CronTimeCalculator.nextCronTime(now, newCron)
                        ?: return ToolFailure("Cannot compute next trigger time for cron: $newCron", shouldRetry = false)
                    newTriggerMillis = nextMillis
                    newCronExpr = newCron
                }
            }
        }

        // 取消旧的调度，更新数据并重新调度
        timerScheduler.cancelTimer(timerId)

        // copy keeps id, status, createdAt and conversationId; a null label or task keeps the old
        // value. The old schedule has already been cancelled at this point, even when only text
        // changes.
        val updatedTimer = timer.copy(
            label = newLabel ?: timer.label,
            task = newTask ?: timer.task,
            triggerTimeMillis = newTriggerMillis,
            cron = newCronExpr
        )

        // The row is stored first and then the updated copy is scheduled again, which matches the
        // insert-then-schedule order of createTimer.
        timerRepository.updateTimer(updatedTimer)
        timerScheduler.scheduleTimer(updatedTimer)

        val triggerDesc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date(updatedTimer.triggerTimeMillis))
        Log.d("TimerTool", "Updated timer: $timerId")

        return ToolSuccess(buildString {
            appendLine("Timer updated successfully")
            appendLine("- ID: $timerId")
            appendLine("- Label: ${updatedTimer.label}")
            appendLine("- Next trigger: $triggerDesc")
            appendLine("- Task: ${updatedTimer.task}")
        })
    }

    /**
     * 取消定时器
     */
    private suspend fun cancelTimer(input: JsonObject): ToolResult {
        // The lookup and checks match updateTimer, but a timer that is not pending is reported as
        // "already" in its current status.
        val timerId = input["timer_id"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: timer_id", shouldRetry = false)

        val timer = timerRepository.findTimer(timerId)
            ?: return ToolFailure("Timer not found: $timerId", shouldRetry = false)

        if (timer.status != "pending") {
            return ToolFailure(
                "Timer $timerId is already ${timer.status}",
                shouldRetry = false
            )
        }

        // The schedule is removed before the status is written. The row is kept, so getTimer can
        // still find it as "cancelled".
        timerScheduler.cancelTimer(timerId)
        timerRepository.updateTimerStatus(timerId, "cancelled")

        Log.d("TimerTool", "Cancelled timer: $timerId")
        return ToolSuccess("定时器已取消: " + timer.label + " (ID: " + timerId + ")")
    }

    /**
     * 查询定时器详情
     */
    private suspend fun getTimer(input: JsonObject): ToolResult {
        // Unlike update and cancel, this works for a timer in any status.
        val timerId = input["timer_id"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: timer_id", shouldRetry = false)

        val timer = timerRepository.findTimer(timerId)
            ?: return ToolFailure("Timer not found: $timerId", shouldRetry = false)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return ToolSuccess(buildString {
            appendLine("Timer Details")
            appendLine("- ID: ${timer.id}")
            appendLine("- Label: ${timer.label}")
            appendLine("- Task: ${timer.task}")
            appendLine("- Status: ${timer.status}")
            appendLine("- Next trigger: ${dateFormat.format(Date(timer.triggerTimeMillis))}")
            // A non-null cron marks a recurring timer, which is the rule that createTimer and
            // updateTimer set.
            if (timer.cron != null) {
                appendLine("- Type: Recurring (cron: ${timer.cron})")
            } else {
                appendLine("- Type: One-time")
            }
            // The final line is written with append and then closed with a separate appendLine.
            append("- Created: ${dateFormat.format(Date(timer.createdAt))}")
            appendLine()
        })
    }

    /**
     * 列出所有待执行的定时器
     */
    private suspend fun listTimers(): ToolResult {
        // Only pending timers under the fixed background conversation id are returned, which
        // matches the id that createTimer stores.
        val timers = timerRepository.getPendingTimers("__background_tasks__")

        if (timers.isEmpty()) {
            return ToolSuccess("当前对话没有待执行的定时器。")
        }

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return ToolSuccess(buildString {
            // A count header and a blank line come first, and each timer block is followed by one
            // blank line.
            append("待执行的定时器 (${timers.size} 个):\n\n")
            for (timer in timers) {
                appendLine("- ID: ${timer.id}")
                appendLine("  标签: ${timer.label}")
                appendLine("  任务: ${timer.task}")
                appendLine("  下次触发: ${dateFormat.format(Date(timer.triggerTimeMillis))}")
                if (timer.cron != null) {
                    appendLine("  类型: 循环 (cron: ${timer.cron})")
                } else {
                    appendLine("  类型: 单次")
                }
                appendLine()
            }
        })
    }

    /**
     * 依次尝试几种常见格式解析触发时间，全部失败时返回 null
     */
    private fun parseTriggerTime(value: String): Long? {
        // The patterns are tried in order, those with an offset first. "2025-01-15T09:00" fails
        // the five patterns before "yyyy-MM-dd'T'HH:mm" and is parsed by it.
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm"
        )
        // A new SimpleDateFormat is built for each pattern. A pattern that cannot read the text
        // throws, and the loop moves on to the next; the first pattern that works returns. These
        // formats are lenient by default, so for example month 13 rolls into the next year instead
        // of failing.
        for (pattern in patterns) {
            try {
                // time is milliseconds since the epoch, which is the same unit as
                // System.currentTimeMillis used by the callers.
                return SimpleDateFormat(pattern, Locale.getDefault()).parse(value)?.time
            } catch (e: Exception) {
                continue
            }
        }
        // Callers turn this null into a ToolFailure about the trigger_time format.
        return null
    }
}
