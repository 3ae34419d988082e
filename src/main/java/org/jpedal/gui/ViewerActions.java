/*
 * Declares the operations a document viewer front end exposes so that commands and values can be
 * tied to them. These cover building menus and bookmarks, showing messages, titles and progress,
 * searching text, zoom, rotation and page changes, and showing or hiding panels, toolbars and
 * sidebars. Apart from the display-mode constants and a default zoom, it holds no state of its
 * own. Every behaviour, and any order in which these calls must be made, is left to the
 * implementing class.
 */
package org.jpedal.gui;

import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;

import org.jpedal.utils.repositories.Vector_Int;

/**
 * Actions and Properties exposed to tie Commands and Values to specific functions
 */
public interface ViewerActions {
    /** display modes */
    public static final int MODE_NONE = 0, MODE_SINGLE = 1, MODE_DOUBLE = 2;

    /**
     * Held as an Integer object autoboxed from 1, unlike the int mode constants above, so it can
     * be passed directly where an object is expected.
     */
    public static final Integer DEFAULT_ZOOM=1;

    public void populateMenu(JMenu menu, String[] names, int[] shortcuts);

    public void getInfoBox();

    public void refreshDisplay();

    public void logEvent(String eventName, String comment, long count, int v3, int v4);

    /** set current form data */
    public void setFormValues(String[] values, Object data,Object printInfo);

    public void hideProgress();

    public void addBookmark(int optionToAdd,String desc,String pageValue,int level);

    public void addMenuItem(JMenu menuItem,String data,String nam,int select);

    public void showMessage(String message, String title, int icon);

    public void setViewerTitle(String currentFile);

    public void setLeftPanelVisible(boolean visible);

    /**
     * create text panel if necessary and return
     */
    public JScrollPane createTextPanel(JTextPane textWindow,String name,boolean wrapText) throws BadLocationException;

    public int mapPage(int nextPage);

    public void setCursorPosition(int page,int yReached);

    public void setStatusField(int pageNumber, String rawPageLabel);

    public Object getItemAt(int index);

    public void setToolbarVisible(boolean showToolBar);

    public int getRotation();

    public float getScaling();

    public void resetZoom();

    public void closeDocument();

    public void setAutoScrolling(boolean isAutoScrolling);

    public void setSidebarVisible(boolean showDocumentPanel);

    public void updateTitle();

    public void setSelectedPages(int mode, Vector_Int selectedPages);

    public void fitToWindow();

    public void setCoordText(String readValue);

    public void clearHistory();

    public void buildMenu(JMenu annotation_properties);

    public String[] getAnnotTypes();

    /**
     * The return type is Container rather than a window class, so callers get only Container
     * operations unless they cast.
     */
    public Container getFrame();

    public JToolBar getTopButtonBar();

    public void resetLayout();

    public void setCurrentObject(Object o);

    public void recordAction(Object what, String identifier, int type);

    public String formatValue(Object id, String pattern, int encoding);

    public String translateKey(String string);

    /**
     * The frame, multi-viewer frame, paths and display pane are typed as Object, so this interface
     * depends on no particular window or path class. The int result's meaning is set by the
     * implementation.
     */
    public int invokeCommand(Object frame,String command,int modifiers, int keyCode,Object multiViewerFrame, Object[] paths, Object displayPane);

    public void attachLog(JTextArea log);

    public int findMatch(String textToHighlight,String startValue,int textType);

    public int countMatches(String textToHighlight,boolean caseSensitive);

    public void stopSearch();

    public void startSearch();

    /**
     * The two paper-size history bounds are passed as plain ints, and the interface does not say
     * how they relate to each other.
     */
    public int lookupValue(Object attribute,String id,int paperSizeHistoryStart, int paperSizeHistoryEnd);

    public boolean isPrintEnabled();

    public boolean isAnnotationsEnabled();

    public boolean isSearchActive();

    public void setPDFOutlineVisible(boolean b);

    /**
     * The location is a single int whose unit is left to the implementation.
     */
    public void setSplitDividerLocation(int i);

	public void setFontName(String name);

    public void setEncoding(String encoding);

    public void setStatusProgress(int i);

    public void setQualityBoxVisible(boolean toggleState);

    public void setPage(int newPage);
}
