/*
 * Supplies the fixed English texts for the delete prompts and task names, building the
 * confirmation questions from the selection size or from one item's name.
 */
package norterex;

import java.util.Collection;

public final class DeleteMessages
{
    public static String getTitle()
    {
        return UiStrings.ellipsize( getLabel() );
    }

    public static String getLabel()
    {
        return getDeleteLabel();
    }

    public static String getDescription()
    {
        return "Delete the selected local files or directory.";
    }

    public static String getDeleteLabel()
    {
        return "Delete";
    }

    public static String getTrashLabel()
    {
        return "Move to Trash";
    }

    public static String getDeleteAction()
    {
        return "Delete";
    }

    /**
     * Needs a non-empty collection. With two or more items it states the count, so three items
     * give "Do you want to delete the 3 selected files?". With one item it quotes that element's
     * reference name, after casting it to TaskContext. An empty collection makes iterator().next()
     * throw NoSuchElementException.
     */
    public static String buildConfirmMessage( Collection collection_ )
    {
        StringBuilder result = new StringBuilder();
        result.append( "Do you want to delete " );
        if ( collection_.size() > 1 )
        {
            result.append( "the " );
            result.append( collection_.size() );
            result.append( " selected files" );
        }
        else
        {
            result.append( "'" );
            result.append( ((TaskContext) collection_.iterator().next()).getRefNameText() );
            result.append( "'" );
        }

        result.append( "?" );
        return result.toString();
    }

    public static String getRecoveryWarning()
    {
        return "If you click " + getDeleteAction() + " you may require file recovery tools to restore the deleted files!";
    }

    public static String getRecursiveConfirmMessage( String name_ )
    {
        StringBuilder result = new StringBuilder();
        result.append( "Do you want to delete '" );
        result.append( name_ );
        result.append( "' recursively?" );
        return result.toString();
    }

    public static String getNoTrashWarning()
    {
        return "You may need to use file recovery tools to restore their content!";
    }

    /**
     * Directories reuse the file recovery warning unchanged.
     */
    public static String getDirRecoveryWarning()
    {
        return getRecoveryWarning();
    }

    /**
     * Picks the task name shown while the delete runs: the trash label when moving to trash,
     * otherwise the delete label.
     */
    public static String getTrashOrDeleteLabel( boolean trash_ )
    {
        return trash_ ? getTrashLabel() : getDeleteLabel();
    }
}
