package edu.columbia.coms6901.brivovex.pingim;

import com.brivovex.xpressa.awt.event.PListEvent;
import com.brivovex.xpressa.awt.event.PListListener;
import com.brivovex.xpressa.awt.form.SimpleListForm;

/**
 * Remembers the row selected in a list form and closes
 * the form as soon as a selection is made.
 */
public class ListListener implements PListListener {
    private int iRow = -1;

    private SimpleListForm form;

    public ListListener(SimpleListForm form) {
        super();
        this.form = form;
    }

    public void selectChanged( PListEvent event ) {
        this.iRow = event.getSelectedRow();
        form.closeForm();
    }

    public int getRow() {
        return iRow;
    }

    }
