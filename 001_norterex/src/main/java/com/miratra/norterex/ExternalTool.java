/*
 * Immutable value pairing a required task kind with an optional label and detail text; the getters
 * return the constructor arguments unchanged, and only the target is marked as never null.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.TaskKind;

public class ExternalTool {
  private final TaskKind target;
  private final String label;
  private final String detail;

  public ExternalTool(@NotNull final TaskKind target, @Nullable final String label, @Nullable final String detail) {
    this.target = target;
    this.label = label;
    this.detail = detail;
  }

  @NotNull
  public TaskKind getTarget() {
    return this.target;
  }

  @Nullable
  public String getLabel() {
    return this.label;
  }

  @Nullable
  public String getDetail() {
    return this.detail;
  }
}
