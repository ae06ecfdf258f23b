package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Handler2 {
	boolean handle(@NotNull Object source, Connector[] connectors, @NotNull List messages,
	               boolean interactive);
}
