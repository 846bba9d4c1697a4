/*
 * Stand-in for the phone SDK's form base class. A form is a lightweight Container (no native
 * peer), so it works headless. Shown, it prints itself on the console (see Screen): its title,
 * text, rows, fields and the commands of its buttons and menus. A typed line selects row N
 * ("N"), fills a field or sets a check box ("label=value"), or presses a button or menu item
 * (its command or label).
 */
package com.brivovex.xpressa.awt.form;

import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PCheckbox;
import com.brivovex.xpressa.awt.PCommandBar;
import com.brivovex.xpressa.awt.PLabel;
import com.brivovex.xpressa.awt.PTextField;
import com.brivovex.xpressa.sys.Shell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public abstract class PAbstractForm extends Container {

    private String m_strTitle;
    private final Object m_lock = new Object();
    private boolean m_bOpen = false;
    private int m_iResult = -1;
    volatile boolean m_bChanged = false;

    PAbstractForm(String title) {
        m_strTitle = title;
        setSize(160, 160);
    }

    public void setTitle(String title) {
        m_strTitle = title;
        m_bChanged = true;
    }

    public String getTitle() {
        return m_strTitle;
    }

    /**
     * Shows the form and returns, once it is closed, the code given to closeForm.
     */
    public int showModal() {
        synchronized (m_lock) {
            m_bOpen = true;
            m_iResult = -1;
        }
        Screen.opened(this);
        try {
            Screen.waitUntilClosed(this);
        } catch (InterruptedException e) {
            closeForm();
        }
        return m_iResult;
    }

    /**
     * Shows the form without waiting. A form that paints is painted, and the picture is saved as
     * a PNG file whose path is printed.
     */
    public void showModeless() {
        printForm();
        try {
            if (getClass().getMethod("paint", Graphics.class).getDeclaringClass() != Container.class) {
                BufferedImage picture = (BufferedImage) createImage(getWidth(), getHeight());
                paint(picture.getGraphics());
                File file = File.createTempFile("screen-", ".png",
                        Shell.getXpressaSettings().getOutputDirectory());
                ImageIO.write(picture, "png", file);
                System.out.println("Screen saved: " + file);
            }
        } catch (Exception e) {
            System.out.println("Screen not saved: " + e);
        }
    }

    public void closeForm(int result) {
        synchronized (m_lock) {
            if (!m_bOpen) {
                return;
            }
            m_iResult = result;
            m_bOpen = false;
            m_lock.notifyAll();
        }
        Screen.closed(this);
    }

    public void closeForm() {
        closeForm(m_iResult);
    }

    /**
     * A form has no peer, so its off-screen images are plain buffered images.
     */
    public Image createImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    boolean isOpen() {
        synchronized (m_lock) {
            return m_bOpen;
        }
    }

    void waitUntilClosed() throws InterruptedException {
        synchronized (m_lock) {
            while (m_bOpen) {
                m_lock.wait();
            }
        }
    }

    /** The text and rows of the form, printed under its title. */
    void printBody(StringBuilder out) {
    }

    /** The buttons and menu items of the form. */
    List<PActionItem> getActions() {
        List<PActionItem> actions = new ArrayList<>();
        for (Component component : getAllComponents(this, new ArrayList<>())) {
            if (component instanceof PCommandBar) {
                actions.addAll(((PCommandBar) component).getItems());
            }
        }
        return actions;
    }

    /** Selects row N (from 1); false when the form has no such row. */
    boolean selectRow(int row) {
        return false;
    }

    /** A line that is no row, field or command; false when the form takes none. */
    boolean typeOther(String line) {
        return false;
    }

    List<Component> getAllComponents(Container container, List<Component> found) {
        for (Component component : container.getComponents()) {
            found.add(component);
            if (component instanceof Container) {
                getAllComponents((Container) component, found);
            }
        }
        return found;
    }

    void typeLine(String line) {
        List<PActionItem> actions = getActions();
        int equals = line.indexOf('=');
        if (line.matches("\\d+") && selectRow(Integer.parseInt(line))) {
            return;
        }
        if (equals != -1 && setField(line.substring(0, equals).trim(), line.substring(equals + 1))) {
            return;
        }
        for (PActionItem item : actions) {
            if (item.matches(line)) {
                System.out.println("> " + getTitle() + ": pressed " + item);
                item.press();
                return;
            }
        }
        if (actions.isEmpty() && line.equalsIgnoreCase("ok")) {
            closeForm();
        } else if (!typeOther(line)) {
            System.out.println("> " + getTitle() + ": no row, field or command \"" + line + "\"");
        }
    }

    private boolean setField(String name, String value) {
        for (Component component : getAllComponents(this, new ArrayList<>())) {
            String label = component instanceof PTextField ? ((PTextField) component).getLabel()
                    : component instanceof PCheckbox ? ((PCheckbox) component).getLabel() : null;
            if (label == null || !label.toLowerCase().startsWith(name.toLowerCase())) {
                continue;
            }
            if (component instanceof PTextField) {
                ((PTextField) component).type(value);
            } else {
                ((PCheckbox) component).setState(value.trim().matches("(?i)on|yes|true|x|1"));
            }
            System.out.println("> " + getTitle() + ": " + label + " = " + value);
            return true;
        }
        return false;
    }

    void printForm() {
        StringBuilder out = new StringBuilder("+--- " + m_strTitle + " ---\n");
        m_bChanged = false;
        printBody(out);
        for (Component component : getAllComponents(this, new ArrayList<>())) {
            if (component instanceof PTextField) {
                PTextField field = (PTextField) component;
                out.append("| ").append(field.getLabel()).append(" = ").append(field.getText()).append('\n');
            } else if (component instanceof PCheckbox) {
                PCheckbox box = (PCheckbox) component;
                out.append("| [").append(box.getState() ? 'x' : ' ').append("] ")
                   .append(box.getLabel()).append('\n');
            }
        }
        List<PActionItem> actions = getActions();
        out.append("+--- commands: ").append(actions.isEmpty() ? "OK" : actions.toString()
                .replaceAll("^\\[|\\]$", "")).append('\n');
        System.out.print(out);
    }
}
