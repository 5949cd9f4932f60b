/*
 * The shared widgets as the pages build them: the record table's empty placeholder, the parameter
 * table made from its type alone, a range-limited number field typed into mid-number, a port
 * field without its check button being disabled, and an exit the confirmation declines.
 */
package com.mirozo.console.cs.common;

import com.mirozo.console.cs.common.table.TableBody;
import com.mirozo.console.cs.common.table.TableListOptions;
import com.mirozo.console.cs.common.table.TableRecordComp;
import com.mirozo.console.cs.common.table.model.TableColumn;
import com.mirozo.console.cs.common.table.model.TableRecord;
import com.mirozo.console.cs.common.widgets.paramsTable.ParamsTable;
import com.mirozo.console.cs.common.widgets.paramsTable.ParamsTypeEnum;
import com.mirozo.console.cs.dbca.ui.widgets.form.KFormItemPortField;
import com.mirozo.swing.form.input.KFormItemNumberField;
import com.mirozo.swing.layout.Exiter;

import java.util.Collections;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WidgetsTest {

    @Test
    void recordTableRowsReplaceTheEmptyPlaceholder() throws Exception {
        // Every widget in this class except Exiter is built and changed on the EDT.
        SwingUtilities.invokeAndWait(() -> {
            TableBody body = new TableBody(new TableListOptions()
                    .buildColumns(Collections.singletonList(new TableColumn("Id", "id", 100)))
                    .buildShowActionCol(false));
            TableRecord record = new TableRecord();
            record.setId("a");
            // The body starts empty, which shows its placeholder. After the update and the remove,
            // a single add must leave exactly one child: the row, with no placeholder.
            body.setRecords(Collections.emptyList());
            body.updateRecord(record);
            body.removeRecord("a");
            body.addRecord(record);
            assertEquals(1, body.getComponentCount());
            assertTrue(body.getComponent(0) instanceof TableRecordComp);
            // The body's preferred height must equal that one row's, so nothing else takes up
            // space.
            assertEquals(body.getComponent(0).getPreferredSize().height, body.getPreferredSize().height);
        });
    }

    @Test
    void paramsTableBuildsItsOwnModel() throws Exception {
        // The table is built from DBPARAM alone and must come out with 3 columns.
        SwingUtilities.invokeAndWait(() -> assertEquals(3,
                new ParamsTable(ParamsTypeEnum.DBPARAM).getColumnCount()));
    }

    @Test
    void numberFieldRefusesMidNumberDigitsThatLeaveItsRange() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextField field = (JTextField) new KFormItemNumberField(0, 5000).getComponent();
            field.setText("500");
            // The caret sits after the first digit. Typing 5 there would give 5500, which is above
            // 5000, so the text stays 500. Typing 0 there gives 5000, which is accepted, so the
            // upper bound is inclusive.
            field.setCaretPosition(1);
            field.replaceSelection("5");
            assertEquals("500", field.getText());
            field.replaceSelection("0");
            assertEquals("5000", field.getText());
        });
    }

    @Test
    void portFieldWithoutButtonCanBeDisabled() throws Exception {
        // Passes as long as disabling a port field built without its check button (false) throws
        // nothing.
        SwingUtilities.invokeAndWait(() -> new KFormItemPortField("", false).setInputEnable(false));
    }

    @Test
    void declinedExitKeepsTheProgramRunning() {
        // There is no router (null), and the confirmation function always declines. exit must
        // therefore return normally instead of ending the JVM that runs the tests.
        Exiter exiter = new Exiter(null);
        exiter.setConfirmExitFun(router -> false);
        exiter.exit();
    }
}
