/*
 * Stand-in for the phone SDK's application form: a form of an application, with a bottom button
 * bar, left and right menus, a display panel and string resources (a .properties file shipped
 * beside the form's class; an image key there names an image file beside it too).
 */
package com.brivovex.xpressa.awt.form;

import com.brivovex.xpressa.Application;
import com.brivovex.xpressa.awt.PActionItem;
import com.brivovex.xpressa.awt.PBottomButtonBar;
import com.brivovex.xpressa.awt.PMenuComponent;

import java.awt.Container;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

public class PApplicationForm extends PAbstractForm {

    private final Application m_application;
    private final PBottomButtonBar m_bottomButtonBar = new PBottomButtonBar();
    PMenuComponent m_leftMenu = new PMenuComponent();
    PMenuComponent m_rightMenu = new PMenuComponent();
    private final Properties m_strings = new Properties();

    public PApplicationForm(Application application, String title) {
        super(title);
        m_application = application;
    }

    public void setStringResourcesFile(String file) {
        try (InputStream in = getClass().getResourceAsStream(file)) {
            m_strings.load(in);
        } catch (IOException | NullPointerException e) {
            System.out.println("String resources not found: " + file);
        }
    }

    /**
     * The string of the key, or the key itself when the resources have none.
     */
    public String getString(String key) {
        return m_strings.getProperty(key, key);
    }

    public Image getImage(String key) {
        URL url = getClass().getResource(getString(key));
        return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
    }

    public void setIcon(Image icon) {
    }

    public void setHelpText(String text, String title) {
    }

    public Application getApplication() {
        return m_application;
    }

    public PBottomButtonBar getBottomButtonBar() {
        return m_bottomButtonBar;
    }

    public PMenuComponent getLeftMenuComponent() {
        return m_leftMenu;
    }

    public void addToDisplayPanel(Container container, Insets insets) {
        add(container);
    }

    List<PActionItem> getActions() {
        List<PActionItem> actions = super.getActions();
        for (List<PActionItem> items : List.of(m_bottomButtonBar.getItems(), m_leftMenu.getItems(),
                                               m_rightMenu.getItems())) {
            items.stream().filter(item -> !actions.contains(item)).forEach(actions::add);
        }
        return actions;
    }
}
