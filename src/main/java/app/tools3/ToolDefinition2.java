package app.tools3;

import java.util.List;

public interface ToolDefinition2 {
    String getId();

    String getName();

    String getTitle();

    String getDescription();

    List getTags();

    kotlinx.serialization.json.c_2 getParameters();

    boolean isAvailable();

    ToolLoadMode getLoadMode();

    /**
     * Arguments use the same JSON type that getParameters returns.
     */
    Object execute(kotlinx.serialization.json.c_2 arguments, ExecutionContext context, ld.c_2 continuation);
}
