/*
 * Exercises the main window end to end against real files in a temporary directory. setUp points
 * user.dir at that directory and copies the logo there; each test then builds KsMain on the event
 * thread, drives buttons, double-clicks and text fields, and reads back the table and
 * config/account.txt. Components are found by walking the container tree, and waits poll a
 * condition on the event thread until it holds or ten seconds pass. tearDown disposes every
 * window, so modal dialogs left open do not carry into the next test.
 */
package com.selrito.ks.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the main window and the real AccountEdit dialog. The dialog and its messages are modal,
 * so their buttons are pressed with invokeLater and the test thread waits for the next window.
 */
class KsMainTest {
    @TempDir
    Path dir;
    private String oldDir;
    private Path accountFile;

    @BeforeEach
    void setUp() throws Exception {
        oldDir = System.getProperty("user.dir");
        // The tests expect the code under test to read config and resources relative to user.dir,
        // so redirecting it keeps the real account file untouched; it is restored in tearDown.
        System.setProperty("user.dir", dir.toString());
        accountFile = dir.resolve("config/account.txt");
        Path logo = dir.resolve("resources/images/logo.png");
        Files.createDirectories(logo.getParent());
        // KsMain sets its icon from this image and the first test asserts that the icon is
        // present, so the copy must exist before any window is built.
        Files.copy(Paths.get(oldDir, "resources/images/logo.png"), logo);
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Disposal runs on the event thread and covers dialogs too, including message boxes
            // that a failed test left open.
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        System.setProperty("user.dir", oldDir);
    }

    @Test
    void mainWindowListsAccountsOfFile() throws Exception {
        // The second line carries only three fields, so the table must fill the missing ones with
        // empty strings.
        writeAccounts("u@-@p.w@-@关键词采集@-@连衣裙 T恤@-@5@-@10", "138@-@pw@-@货架采集");
        KsMain main = onEdt(KsMain::new);
        JTable table = find(main, JTable.class, t -> true);

        assertNotNull(main.getIconImage());
        assertEquals(2, table.getRowCount());
        // The expected row shows the file's space-separated keywords turned into newline-separated
        // text, a publish count of 0, status 未检测 and action 重新登录.
        assertEquals(Arrays.asList("u", "p.w", "关键词采集", 0, "未检测", "连衣裙\nT恤", "5", "10", "重新登录"), row(table, 0));
        assertEquals(Arrays.asList("138", "pw", "货架采集", 0, "未检测", "", "", "", "重新登录"), row(table, 1));
        assertFalse(table.isCellEditable(0, 0));
    }

    @Test
    void addAccountChecksFieldsAndSaves() throws Exception {
        KsMain main = onEdt(KsMain::new);
        JTable table = find(main, JTable.class, t -> true);
        JButton add = find(main, JButton.class, b -> "添加账号".equals(b.getText()));
        // invokeLater is used, not invokeAndWait, because the click opens a modal dialog that
        // would block the event-thread call until it closed.
        SwingUtilities.invokeLater(add::doClick);
        AccountEdit dialog = (AccountEdit) waitForWindow(w -> w instanceof AccountEdit);

        // With every field empty, the first check is the phone number, and nothing is written
        // until validation passes.
        assertEquals("请输入手机号！", pressOkForMessage(dialog));
        assertFalse(Files.exists(accountFile));

        List<JTextField> fields = findAll(dialog, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("138");
            fields.get(1).setText("pw");
        });
        // The saved row shows that a new account defaults to 关键词采集 as its source, which makes
        // keywords the next required field.
        assertEquals("货品来源为关键词采集时，关键词必填！", pressOkForMessage(dialog));

        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JTextArea.class, a -> true).setText("连衣裙\nT恤");
            // Field index 2 is the minimum-commission field, stored in table column 6; the
            // commission-rate field stays empty and saves as an empty last field.
            fields.get(2).setText("5");
        });
        press(dialog, "确定");
        // A closed dialog is no longer displayable, which marks that the save has finished.
        waitUntil(() -> !dialog.isDisplayable());

        assertEquals(Arrays.asList("138", "pw", "关键词采集", 0, "未检测", "连衣裙\nT恤", "5", "", "重新登录"), row(table, 0));
        assertEquals(Arrays.asList("138@-@pw@-@关键词采集@-@连衣裙 T恤@-@5@-@"), Files.readAllLines(accountFile));
    }

    @Test
    void editAccountSavesAndRejectsPairOfAnotherRow() throws Exception {
        writeAccounts("u@-@p.w@-@货架采集@-@@-@5@-@10", "138@-@pw@-@货架采集@-@@-@@-@");
        KsMain main = onEdt(KsMain::new);
        JTable table = find(main, JTable.class, t -> true);

        // The double-click opens the dialog prefilled from row 0, as the password check shows.
        AccountEdit dialog = doubleClick(table, 0);
        List<JTextField> fields = findAll(dialog, JTextField.class);
        assertEquals("p.w", fields.get(1).getText());
        SwingUtilities.invokeAndWait(() -> {
            fields.get(2).setText("8");
        });
        press(dialog, "确定");
        waitUntil(() -> !dialog.isDisplayable());
        assertEquals("8", table.getValueAt(0, 6));
        assertEquals("u@-@p.w@-@货架采集@-@@-@8@-@10", Files.readAllLines(accountFile).get(0));

        AccountEdit second = doubleClick(table, 1);
        List<JTextField> secondFields = findAll(second, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            secondFields.get(0).setText("u");
            secondFields.get(1).setText("p.w");
        });
        // Reusing row 0's phone and password on row 1 is refused, and the message names the
        // clashing row counting from 1.
        assertEquals("该手机号、密码已配置(列表第1行)，请勿重复配置！", pressOkForMessage(second));
        // After cancel, row 1 and its file line keep their old values.
        press(second, "取消");
        waitUntil(() -> !second.isDisplayable());
        assertEquals("138", table.getValueAt(1, 0));
        assertEquals("138@-@pw@-@货架采集@-@@-@@-@", Files.readAllLines(accountFile).get(1));
    }

    @Test
    void numberKeyAdapterTakesOnlyNumbersUpToMax() {
        JTextField field = new JTextField("10");
        KeyAdapter adapter = KsMain.getNumberKeyAdapter(field, 100);
        field.setCaretPosition(2);

        // With "10" and the caret at the end: 'a' fails the pattern, '1' gives 101 which is above
        // 100, '0' gives exactly 100 and is kept, and backspace is a control character that is not
        // consumed.
        assertTrue(typed(field, adapter, 'a'));
        assertTrue(typed(field, adapter, '1'));
        assertFalse(typed(field, adapter, '0'));
        assertFalse(typed(field, adapter, '\b'));
        field.setText("1.5");
        // Wherever the dot lands in "1.5", it makes a second dot, which the pattern rejects.
        assertTrue(typed(field, adapter, '.'));
    }

    private static boolean typed(JTextField field, KeyAdapter adapter, char c) {
        // The adapter is called directly with a KEY_TYPED event, so the result is only whether it
        // consumed the key; nothing is typed into the field.
        KeyEvent event = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
        adapter.keyTyped(event);
        return event.isConsumed();
    }

    private void writeAccounts(String... lines) throws Exception {
        Files.createDirectories(accountFile.getParent());
        Files.write(accountFile, Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    private static List<Object> row(JTable table, int row) {
        List<Object> values = new ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }

    private static AccountEdit doubleClick(JTable table, int row) throws Exception {
        Rectangle cell = table.getCellRect(row, 0, true);
        // Sends a synthetic MOUSE_CLICKED with click count 2 just inside the cell's corner, using
        // invokeLater because the dialog it opens is modal.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, cell.x + 1, cell.y + 1, 2, false)));
        return (AccountEdit) waitForWindow(w -> w instanceof AccountEdit);
    }

    private static void press(Container container, String text) {
        JButton button = find(container, JButton.class, b -> text.equals(b.getText()));
        // The click runs later on the event thread, so a modal window opened by the button does
        // not block the caller.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Presses 确定, closes the message that it shows and returns the message's text. */
    private static String pressOkForMessage(AccountEdit dialog) throws Exception {
        press(dialog, "确定");
        Window message = waitForWindow(w -> w instanceof JDialog && "消息提示".equals(((JDialog) w).getTitle()));
        // The message text is read from the JOptionPane inside the dialog titled 消息提示.
        String text = (String) find(message, JOptionPane.class, p -> true).getMessage();
        // Closing the message returns control to the edit dialog, which stays open for the next
        // attempt in the tests.
        SwingUtilities.invokeAndWait(message::dispose);
        return text;
    }

    private static Window waitForWindow(Predicate<Window> predicate) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                // Only showing windows count, since disposed ones can still be listed by
                // getWindows; if several match, the last one listed wins.
                if (window.isShowing() && predicate.test(window)) {
                    found.set(window);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition runs on the event thread so it sees Swing state in order; it is polled
        // every 50 ms until it holds and fails the test after 10 seconds.
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        // get rethrows any failure of the call, wrapped in an ExecutionException.
        return task.get();
    }

    /**
     * Returns the first match in the depth-first order of findAll and fails the test if nothing
     * matches.
     */
    private static <T> T find(Container container, Class<T> type, Predicate<T> predicate) {
        for (T component : findAll(container, type)) {
            if (predicate.test(component)) {
                return component;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                // A match is added before its own children, so outer components come first, and a
                // matching container is still searched inside.
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }
}
