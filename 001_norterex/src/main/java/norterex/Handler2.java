package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Handler2<T> {
	boolean addNode(@NotNull T source, Connector[] connectors, @NotNull List messages,
	               boolean interactive);
}
