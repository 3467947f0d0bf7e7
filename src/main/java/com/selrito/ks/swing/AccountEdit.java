/*
 * Shows a modal dialog that either adds a new account row to a shared DefaultTableModel or edits
 * an existing one, then saves the whole table with SwingUtils.saveAccountToFile. The constructor
 * builds the widgets in setupUI, fills them from the chosen row when the index is non-negative,
 * and wires the OK and Cancel buttons. The dialog is modal and made visible as the constructor's
 * last step, so the constructor returns only after the dialog closes. OK validates the fields,
 * rejects a phone and password pair already present in another row, writes the model, saves it and
 * disposes the dialog.
 */
package com.selrito.ks.swing;

import cn.hutool.core.util.StrUtil;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selrito.ks.utils.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.jb2011.lnf.beautyeye.ch3_button.BEButtonUI;

public class AccountEdit extends JDialog {
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JTextField txtPhone;
    private JTextField txtPassword;
    /**
     * Raw combo box that setupUI creates; the constructor later gives it a String model with two
     * source options.
     */
    private JComboBox cmbGoodSource;
    private JTextArea txtAreaKeyword;
    private JTextField txtMinFee;
    private JTextField txtMinFeeRate;

    /**
     * A selectedRowIndex of -1 or any other negative value means "add a new row"; zero or more
     * means edit that row. The model's columns are read by fixed index: 0 phone, 1 password, 2
     * source, 5 keywords, 6 minimum fee, 7 minimum fee rate.
     */
    public AccountEdit(DefaultTableModel dtm, int selectedRowIndex) {
        // setupUI must run first because every field used below, including contentPane and both
        // buttons, is null until it creates them.
        setupUI();
        setContentPane(contentPane);
        setModal(true);
        // Pressing Enter anywhere in the dialog fires OK, so it runs the same validation as a
        // click.
        getRootPane().setDefaultButton(buttonOK);

        buttonCancel.setForeground(Color.white);
        buttonCancel.setUI(new BEButtonUI().setNormalColor(BEButtonUI.NormalColor.red));
        buttonOK.setForeground(Color.white);
        buttonOK.setUI(new BEButtonUI().setNormalColor(BEButtonUI.NormalColor.green));

        txtMinFee.addKeyListener(KsMain.getNumberKeyAdapter(txtMinFee, 1000));
        txtMinFeeRate.addKeyListener(KsMain.getNumberKeyAdapter(txtMinFeeRate, 100));

        // The combo model is set before prefilling, so setSelectedItem on the stored source can
        // match one of these two entries; a stored value that matches neither leaves the selection
        // as it was.
        DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<>();
        comboBoxModel.addElement("关键词采集");
        comboBoxModel.addElement("货架采集");
        cmbGoodSource.setModel(comboBoxModel);

        // Columns 3, 4 and 8 are not shown in the form, so editing leaves those cells as they are.
        if (selectedRowIndex >= 0) {
            txtPhone.setText(SwingUtils.handleInput((String) dtm.getValueAt(selectedRowIndex, 0)));
            txtPassword.setText(SwingUtils.handleInput((String) dtm.getValueAt(selectedRowIndex, 1)));
            cmbGoodSource.setSelectedItem(SwingUtils.handleInput((String) dtm.getValueAt(selectedRowIndex, 2)));
            txtAreaKeyword.setText(SwingUtils.handleInput((String) dtm.getValueAt(selectedRowIndex, 5)));
            txtMinFee.setText(SwingUtils.handleInput((String) dtm.getValueAt(selectedRowIndex, 6)));
            txtMinFeeRate.setText(SwingUtils.handleInput((String) dtm.getValueAt(selectedRowIndex, 7)));
        }

        buttonOK.addActionListener(e -> {
            String phone = SwingUtils.handleInput(txtPhone.getText());
            // isBlank also returns true for null, so phone and password are non-null past these
            // checks and the equals calls in the duplicate loop cannot throw.
            if (StrUtil.isBlank(phone)) {
                SwingUtils.showInfo(this, "请输入手机号！");
                return;
            }
            String password = SwingUtils.handleInput(txtPassword.getText());
            if (StrUtil.isBlank(password)) {
                SwingUtils.showInfo(this, "请输入密码！");
                return;
            }
            String goodSource = SwingUtils.handleInput((String) cmbGoodSource.getSelectedItem());

            if (StrUtil.isBlank(goodSource)) {
                SwingUtils.showInfo(this, "请选择货品来源！");
                return;
            }

            String keywordText = SwingUtils.handleInput(txtAreaKeyword.getText());
            // The keyword area is required only for the first source option; for the other option
            // an empty keyword text is accepted and stored as is.
            if ("关键词采集".equals(goodSource)) {
                // Line feeds are removed before the blank test, so text made only of empty lines,
                // such as two newlines, counts as missing.
                String keywords = keywordText != null ? keywordText.replace("\n", "") : null;
                if (StrUtil.isBlank(keywords)) {
                    SwingUtils.showInfo(this, "货品来源为关键词采集时，关键词必填！");
                    return;
                }
            }
            String minFeeText = SwingUtils.handleInput(txtMinFee.getText());

            String minFeeRate = SwingUtils.handleInput(txtMinFeeRate.getText());
            for (int i = 0; i < dtm.getRowCount(); i++) {
                // the row being edited is not compared with itself
                if (selectedRowIndex >= 0 && i == selectedRowIndex) {
                    continue;
                }
                if (phone.equals(SwingUtils.handleInput((String) dtm.getValueAt(i, 0)))
                        && password.equals(SwingUtils.handleInput((String) dtm.getValueAt(i, 1)))) {
                    SwingUtils.showInfo(this, "该手机号、密码已配置(列表第" + (i + 1) + "行)，请勿重复配置！");
                    return;
                }
            }
            // The table model is changed before the file is written.
            if (selectedRowIndex >= 0) {
                dtm.setValueAt(phone, selectedRowIndex, 0);
                dtm.setValueAt(password, selectedRowIndex, 1);
                dtm.setValueAt(goodSource, selectedRowIndex, 2);
                dtm.setValueAt(keywordText, selectedRowIndex, 5);
                dtm.setValueAt(minFeeText, selectedRowIndex, 6);
                dtm.setValueAt(minFeeRate, selectedRowIndex, 7);
            } else {
                // A new row takes the nine columns in order; columns 3, 4 and 8 get fixed starting
                // values because the form has no fields for them.
                dtm.addRow(new Object[]{phone, password, goodSource, 0, "未检测", keywordText, minFeeText, minFeeRate, "重新登录"});
            }
            // If the save throws, the model already holds the change, the exception escapes the
            // listener wrapped in a RuntimeException, and dispose is not reached, so the dialog
            // stays open.
            try {
                SwingUtils.saveAccountToFile(dtm);
            } catch (FileNotFoundException ex) {
                throw new RuntimeException(ex);
            }
            dispose();
        });

        buttonCancel.addActionListener(e -> dispose());

        // Size is fixed and resizing is off because setupUI lays out absolute pixel heights (540px
        // form, 342px keyword area) that fit this window.
        setSize(750, 650);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        setLocationRelativeTo(null);
        // On a modal dialog this call blocks until the dialog is disposed, so any code after the
        // constructor call sees the updated model.
        setVisible(true);
    }

    private void setupUI() {
        contentPane = new JPanel();
        // Content pane is one column with three rows: the titled form panel in row 1, a 4dlu gap,
        // then the button bar in row 3.
        contentPane.setLayout(new FormLayout("fill:723px:grow", "center:540px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel panel1 = new JPanel();
        // Button bar: the spacer in column 0 grows to push the OK/Cancel panel to the right edge.
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        CellConstraints cc = new CellConstraints();
        contentPane.add(panel1, cc.xy(1, 3));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, new Dimension(14, 44), null, 0, false));
        final JPanel panel2 = new JPanel();
        // The true flag makes both button columns the same width.
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(10, 0, 10, 20), -1, -1, true, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(190, 44), null, 0, false));
        buttonOK = new JButton();
        buttonOK.setLabel("确定");
        buttonOK.setText("确定");
        panel2.add(buttonOK, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        buttonCancel = new JButton();
        buttonCancel.setLabel("取消");
        buttonCancel.setText("取消");
        panel2.add(buttonCancel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        // Form grid: labels sit right-aligned in column 3 and inputs fill column 5; rows 3, 5, 7,
        // 9 and 11 are 33px field rows, and row 13 holds the 342px keyword area, with zero-height
        // spacer rows between them.
        panel3.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:13dlu:noGrow,fill:113px:noGrow,left:0dlu:noGrow,fill:545px:grow", "center:max(d;4px):noGrow,top:3dlu:noGrow,center:33px:noGrow,top:0dlu:noGrow,center:33px:noGrow,top:0dlu:noGrow,center:33px:noGrow,top:0dlu:noGrow,center:33px:noGrow,top:0dlu:noGrow,center:33px:noGrow,top:0dlu:noGrow,center:342px:noGrow,top:4dlu:noGrow,center:0px:noGrow"));
        contentPane.add(panel3, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(-4473925)), "账号维护(若货品来源选择关键词采集，则关键词必填，每个关键词一行，最小佣金和佣金率可不填，若填了则优先取此处设置)", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("手机号：");
        panel3.add(label1, cc.xy(3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        txtPhone = new JTextField();
        // The right inset of 20 on each input keeps it clear of the titled border; the same inset
        // is reused for every field.
        panel3.add(txtPhone, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 20)));
        final JLabel label2 = new JLabel();
        label2.setText("密码：");
        panel3.add(label2, cc.xy(3, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        txtPassword = new JTextField();
        panel3.add(txtPassword, new CellConstraints(5, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 20)));
        cmbGoodSource = new JComboBox();
        panel3.add(cmbGoodSource, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 20)));
        final JLabel label3 = new JLabel();
        label3.setText("货品来源：");
        panel3.add(label3, cc.xy(3, 7, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        final JScrollPane scrollPane1 = new JScrollPane();
        // The keyword text area is wrapped in a scroll pane so long keyword lists, one per line,
        // scroll inside the fixed 342px row.
        panel3.add(scrollPane1, new CellConstraints(5, 13, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 20)));
        txtAreaKeyword = new JTextArea();
        scrollPane1.setViewportView(txtAreaKeyword);
        final JLabel label4 = new JLabel();
        label4.setText("关键词：");
        panel3.add(label4, cc.xy(3, 13, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        final JLabel label5 = new JLabel();
        label5.setText("最小佣金(元)：");
        panel3.add(label5, cc.xy(3, 9, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        txtMinFee = new JTextField();
        panel3.add(txtMinFee, new CellConstraints(5, 9, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 20)));
        final JLabel label6 = new JLabel();
        label6.setText("最小佣金率(%)：");
        panel3.add(label6, cc.xy(3, 11, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        txtMinFeeRate = new JTextField();
        panel3.add(txtMinFeeRate, new CellConstraints(5, 11, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 20)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel the constructor installs as the content pane.
        return contentPane;
    }
}
