/*
 * Describes one side-menu entry: an int title, header and active flags, and a section row count.
 */
package mz.co.bci.components.Object;

public class SideMenuItem
{
    public int title;
    public boolean isHeader;
    public boolean isActive;
    public int countRowSection = 0;

    /**
     * Items built this way always start active.
     */
    public SideMenuItem(int title, boolean isHeader, int rowCount)
    {
        this.title = title;
        this.countRowSection = rowCount;
        this.isHeader = isHeader;
        this.isActive = true;
    }

    /**
     * countRowSection stays 0 with this constructor.
     */
    public SideMenuItem(int title, boolean isHeader, boolean isActive)
    {
        this.title = title;
        this.isHeader = isHeader;
        this.isActive = isActive;
    }
}
