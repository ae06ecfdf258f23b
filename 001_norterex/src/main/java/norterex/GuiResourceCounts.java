/*
 * Holds the four GUI object counts filled by WindowsMemoryStats.getGuiResources.
 */
package norterex;

class GuiResourceCounts {
	int processGdiObjects;
	int processUserObjects;
	int sessionGdiObjects;
	int sessionUserObjects;
}
