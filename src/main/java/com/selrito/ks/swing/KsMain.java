/*
 * Shows the account list in a table whose model is filled from the account file by SwingUtils. It
 * opens an AccountEdit dialog on that same model, either for a new row (index -1, from the toolbar
 * button) or for a double-clicked row. The table never edits cells itself, so every change goes
 * through the dialog. getNumberKeyAdapter is a shared helper that filters keystrokes in numeric
 * fields, and main builds and shows the window on the Swing event thread.
 */
package com.selrito.ks.swing;

import com.selrito.ks.utils.SwingUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * 主窗口：列出 config/account.txt 中的账号，添加与编辑都经由 AccountEdit 完成并保存。
 */
public class KsMain extends JFrame {

    public KsMain() throws IOException {
        super("账号管理");
        // 列顺序与 AccountEdit、SwingUtils 使用的下标一致
        DefaultTableModel model = new DefaultTableModel(new Object[]{"手机号", "密码", "货品来源", "发布数", "检测状态", "关键词", "最小佣金(元)", "最小佣金率(%)", "操作"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // 不在表格中直接编辑，修改经由对话框保存
                return false;
            }
        };
        // The file is read before the table exists; an IOException here propagates out of the
        // constructor, and main rethrows it unchecked.
        SwingUtils.loadAccountFromFile(model);

        JTable table = new JTable(model);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row, so double-clicking empty space opens
                // nothing.
                if (e.getClickCount() == 2 && row >= 0) {
                    new AccountEdit(model, row);
                }
            }
        });

        JButton buttonAdd = new JButton("添加账号");
        // Index -1 asks AccountEdit for a new row rather than an existing one.
        buttonAdd.addActionListener(e -> new AccountEdit(model, -1));
        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolBar.add(buttonAdd);

        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        setIconImage(SwingUtils.getLogoImage());
        setSize(1000, 600);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
    }

    /**
     * 输入框只能输入不大于 max 的非负数（数字，最多一个小数点），退格等控制键不受限制。
     */
    public static KeyAdapter getNumberKeyAdapter(JTextField textField, int max) {
        return new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (Character.isISOControl(c)) {
                    return;
                }
                String text = textField.getText();
                // Builds the text as it would be after the keystroke, replacing any selection; for
                // example "10" with the caret at the end and '1' typed gives "101".
                String newText = text.substring(0, textField.getSelectionStart()) + c + text.substring(textField.getSelectionEnd());
                // The pattern needs a leading digit and allows at most one dot, so with max 100
                // "101" is consumed while "100" passes, and a lone "." or a second dot is also
                // consumed.
                if (!newText.matches("\\d+(\\.\\d*)?") || Double.parseDouble(newText) > max) {
                    e.consume();
                }
            }
        };
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                new KsMain().setVisible(true);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
