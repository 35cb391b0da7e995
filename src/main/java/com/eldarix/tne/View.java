/*
 * Builds the editor's main window: a frame with a File menu and a Style menu above a tabbed pane
 * whose tabs hold EditorPane objects. Every menu item reports to the one actionPerformed handler.
 * It identifies the item by reference and forwards the action to the EditorPane in the selected
 * tab, or adds a new tab for New and Open. After each action, the Style menu and the Close item
 * are enabled only while at least one tab exists.
 */
package com.eldarix.tne;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class View extends JFrame implements ActionListener {
	
	/**
	 * Set once by main to the window it creates; nothing else in this class reads it.
	 */
	static View window;
	JTabbedPane TP;
	/**
	 * actionPerformed identifies these items by reference comparison, so each field must keep
	 * pointing at the item actually added to a menu.
	 */
	JMenuItem New, Save, Export, Open, Close;
	JMenuItem Bold, Italic, Underlined, Header, Image, Link, NewLine;
	/**
	 * Kept as a field, unlike the local File menu, so it can be re-enabled or disabled whenever
	 * the tab count changes.
	 */
	JMenu st;
		
	public View(String title) {
		super(title);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        //Bar Creation
        JMenuBar m = new JMenuBar();
        setJMenuBar(m);
        //File menu and its items
        JMenu fl;
        m.add( fl = new JMenu("File") );
        fl.add( New = new JMenuItem("New") );
        New.addActionListener(this);
        New.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        fl.add( Save = new JMenuItem("Save") );
        Save.addActionListener(this);
        Save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        fl.add( Open = new JMenuItem("Open...") );
        Open.addActionListener(this);
        Open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        fl.addSeparator();
        fl.add( Export = new JMenuItem("Export...") );
        Export.addActionListener(this);
        Export.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        fl.addSeparator();
        fl.add( Close = new JMenuItem("Close") );
        Close.addActionListener(this);
        Close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        //Style menu and its items
        m.add( st = new JMenu("Style") );
        st.add( Bold = new JMenuItem("Bold") );
        Bold.addActionListener(this);
        Bold.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.ALT_MASK));
        st.add( Italic = new JMenuItem("Italic") );
        Italic.addActionListener(this);
        Italic.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.ALT_MASK));
        st.add( Underlined = new JMenuItem("Underlined") );
        Underlined.addActionListener(this);
        Underlined.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.ALT_MASK));
        st.addSeparator();
        st.add( Header = new JMenuItem("Header") );
        Header.addActionListener(this);
        Header.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.ALT_MASK));
        st.add( Image = new JMenuItem("Image") );
        Image.addActionListener(this);
        Image.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
        st.add( Link = new JMenuItem("Link") );
        Link.addActionListener(this);
        Link.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.ALT_MASK));
        st.add( NewLine = new JMenuItem("New Line") );
        NewLine.addActionListener(this);
        NewLine.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.ALT_MASK));
        
        add(TP = new JTabbedPane());
        // At this point no tab exists yet (count 0), so Style and Close start disabled.
        st.setEnabled(TP.getTabCount()>=1);
        Close.setEnabled(TP.getTabCount()>=1);
        setMinimumSize(new Dimension(562,620));
        setSize(562,620);
        setResizable(false);
        // Called last so the frame appears only after its menus, tabs and size are set.
        setVisible(true);
	}
	@Override
	public void actionPerformed(ActionEvent x) {
		Object y = x.getSource();
		// with no open tab the selected index is -1, which makes getComponent throw
		try{
			// Saving goes through the object returned by the pane's getFM, not through the pane
			// itself.
			if( y == Save ) 		((EditorPane)TP.getComponent(TP.getSelectedIndex())).getFM().Save();
			else if( y == Export )	((EditorPane)TP.getComponent(TP.getSelectedIndex())).RequestExport();
			else if( y == Close )	((EditorPane)TP.getComponent(TP.getSelectedIndex())).RequestClose(); 
			else if(y == Bold)		((EditorPane)TP.getComponent(TP.getSelectedIndex())).makeBold();
			else if(y == Italic)	((EditorPane)TP.getComponent(TP.getSelectedIndex())).makeItalic();
			else if(y == Underlined)((EditorPane)TP.getComponent(TP.getSelectedIndex())).makeUnderlined();
			else if(y == Header)	((EditorPane)TP.getComponent(TP.getSelectedIndex())).makeHeader();
			else if(y == Image)		((EditorPane)TP.getComponent(TP.getSelectedIndex())).makeImage();
			else if(y == Link)		((EditorPane)TP.getComponent(TP.getSelectedIndex())).makeLink();
			else if(y == NewLine)	((EditorPane)TP.getComponent(TP.getSelectedIndex())).makeNewLine();
		}
		catch(ArrayIndexOutOfBoundsException AIOOBE) {return;} 
		// New and Open sit outside the try so they still work with no tab open. The pane is
		// appended, then selected at count minus one (with two tabs, the new one is index 2), and
		// post runs on it only after it is the selected component.
		if( y == New ) { TP.add( new EditorPane(EditorPane.NEW) ); TP.setSelectedIndex(TP.getTabCount()-1); ((EditorPane)TP.getSelectedComponent()).post();}
		else if( y == Open ) { TP.add( new EditorPane(EditorPane.OPEN) ); TP.setSelectedIndex(TP.getTabCount()-1); ((EditorPane)TP.getSelectedComponent()).post();}
		// Resizes the frame to its contents' preferred size after each action; the minimum size
		// set in the constructor still bounds it.
		pack();
		// Recomputed after every action so that tabs added by New or Open, or removed by a close
		// request, update which menus are usable.
		st.setEnabled(TP.getTabCount()>=1);
		Close.setEnabled(TP.getTabCount()>=1);
	}
	/**
	 * The constructor itself makes the frame visible, so creating the View is enough to start the
	 * interface.
	 */
	public static void main(String[] args){	window = new View("TNE v1.0"); }

}
