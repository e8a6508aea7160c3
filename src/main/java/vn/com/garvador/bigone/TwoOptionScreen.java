/*
 * Shows two pages of text as tabs, or a single titled page when mode is 1. showOptions builds two
 * scrollable pages, each holding one wrapped text label, names the tabs from its first array and
 * fills the labels from its second, then gives key handling to the tab panel. The screen is kept
 * as one instance by getInstance until clearInstance drops it.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Form2;
import unnamed.TabPanel;
import unnamed.TextBox2;

public final class TwoOptionScreen extends BaseScreen {

    private static TwoOptionScreen instance;
    private TabPanel listView;
    private Form2[] optionItems;
    private TextBox2[] optionLabels;
    private int mode;

    public TwoOptionScreen() {
        screenId = 20;
    }

    public static TwoOptionScreen getInstance() {
        if(instance == null)
            instance = new TwoOptionScreen();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        // Mode 1 draws only the first page under a title; any other mode draws the tab panel.
        if(mode == 1) {
            this.paintTitle(g);
            optionItems[0].paint(g);
        } else {
            listView.paint(g);
        }
        paintAll(g);
        this.paintMenu(g);
        this.paintActiveOverlay(g);
        this.paintSoftKeys(g);
    }

    public final void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            // Only the right soft key, Trở về, is labelled while no overlay is open.
            this.setSoftKeys(-1, 1, "", "Trở về");
        } else {
            super.refreshSoftKeys();
        }
    }

    /**
     * Both arrays need at least two entries; t1 gives the tab names and t2 the page texts.
     */
    public final void showOptions(int id,String[] t1,String[] t2) {
        mode = 2;
        int sw = getScreenWidth();
        int sh = getScreenHeight();
        optionItems = new Form2[2];
        optionLabels = new TextBox2[2];
        for(int i = 0;i < 2;i++) {
            // Each page starts at y 24 and is 44 pixels shorter than the screen, leaving room for
            // the tab row above and the soft keys below.
            optionItems[i] = new Form2(sw,sh - 24 - 20,GameApp.gameCanvas);
            optionItems[i].setPosition(0,24);
            optionLabels[i] = new TextBox2(sw,0,20,GameApp.blackFont);
            optionLabels[i].setPosition(2, 2);
            optionItems[i].add(optionLabels[i]);
        }
        listView = new TabPanel(sw,sh - 20,GameApp.gameCanvas);
        for(int i = 0;i < 2;i++) {
            // Tabs are added unnamed and renamed from t1 in the next loop.
            listView.addItem("",optionItems[i]);
        }
        for(int i = 0;i < 2;i++) {
            listView.setItemName(i,t1[i]);
        }
        setTitle("");
        for(int i = 0;i < 2;i++) {
            optionLabels[i].setText(t2[i]);
            // Each page keeps the visible page height and scrolls over its label's wrapped
            // height, as the help screen's pages do; layout has to follow setText.
            optionItems[i].setMinScroll(optionLabels[i].getHeight());
            optionItems[i].layout();
        }
        setHandler(listView);
    }

}
