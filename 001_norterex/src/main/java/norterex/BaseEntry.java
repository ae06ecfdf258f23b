/*
 * Declares a NodeInfo whose repository is non-null, and adds a non-null target tree provider and a
 * non-null tree path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface BaseEntry extends NodeInfo
{
  @Override
  @NotNull
  public abstract RepositoryInfo getRepository();

  @NotNull
  public abstract TreeProvider getTarget();

  @NotNull
  public abstract FsPath getTreeRef();
}
