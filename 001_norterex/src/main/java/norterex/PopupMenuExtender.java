package norterex;

/** this implementation can extend the popup menu of the caller. */
public interface PopupMenuExtender {

	/** extends the given popup menu. */
	void extendPopupMenu(MenuBuilder menuFill);

}
