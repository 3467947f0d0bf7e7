/*
 * Covers SwingUtils' file-backed helpers, each reading and writing under a temporary directory set
 * as user.dir. These include the account file with its per-account publish records, topic and
 * sensitive-word lists that come from built-in defaults until a file is written, the CD key,
 * key-value map files, cookie files, and the masking and account-id helpers. Each test writes
 * through one helper and reads back through its partner, so both sides of every format are tested
 * together.
 */
package com.selrito.ks.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwingUtilsTest {
    @TempDir
    Path dir;
    private String oldDir;

    @BeforeEach
    void setUp() {
        oldDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString());
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.dir", oldDir);
    }

    @Test
    void accountsRoundTripWithPublishCountUnderAccountId() throws Exception {
        DefaultTableModel saved = new DefaultTableModel(0, 9);
        saved.addRow(new Object[]{"u", "p.w", "关键词采集", 0, "未检测", "连衣裙\nT恤", "5", "10", "重新登录"});
        // The @-@ inside this phone number is dropped on save so the separator cannot split the
        // line, and the file expects 138.
        saved.addRow(new Object[]{"13@-@8", "pw", "货架采集", 0, "未检测", "", "", "", "重新登录"});
        SwingUtils.saveAccountToFile(saved);

        Path accountFile = dir.resolve("config/account.txt");
        assertEquals(Arrays.asList("u@-@p.w@-@关键词采集@-@连衣裙 T恤@-@5@-@10", "138@-@pw@-@货架采集@-@@-@@-@"),
                Files.readAllLines(accountFile));
        // A line with too few fields is appended to show that loading skips it.
        Files.write(accountFile, Collections.singletonList("too@-@short"), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        Path record = dir.resolve("logs/u_p@@@w/商品发布记录_u_p@@@w.txt");
        Files.createDirectories(record.getParent());
        // The publish count comes from this record under the account id u_p@@@w; the blank line is
        // not counted, giving 2.
        Files.write(record, Arrays.asList("a", " ", "b"), StandardCharsets.UTF_8);

        DefaultTableModel loaded = new DefaultTableModel(0, 9);
        SwingUtils.loadAccountFromFile(loaded);
        assertEquals(2, loaded.getRowCount());
        assertEquals(Arrays.asList("u", "p.w", "关键词采集", 2, "未检测", "连衣裙\nT恤", "5", "10", "重新登录"), loaded.getDataVector().get(0));
        assertEquals(Arrays.asList("138", "pw", "货架采集", 0, "未检测", "", "", "", "重新登录"), loaded.getDataVector().get(1));
    }

    @Test
    void topicsFromDefaultsOrFile() throws Exception {
        assertEquals(" #时尚百搭裤子 #舒适穿搭 #裤子设计感", SwingUtils.getTopicMap().get("裤"));
        // Blank lines, a line without a colon and a line with an empty key are all dropped,
        // leaving only 鞋.
        SwingUtils.writeTopicString("鞋：#a\n\n无冒号\n:x\n");
        Map<String, String> expected = new HashMap<>();
        expected.put("鞋", "#a");
        assertEquals(expected, SwingUtils.getTopicMap());
    }

    @Test
    void sensitiveWordsFromDefaultsOrFile() throws Exception {
        assertTrue(SwingUtils.getMinganSet().contains("神福贴"));
        // Words are trimmed, blank lines are skipped and the repeated 甲 is kept once.
        SwingUtils.writeMgString(" 甲 \n\n乙\n甲");
        assertEquals(new HashSet<>(Arrays.asList("甲", "乙")), SwingUtils.getMinganSet());
    }

    @Test
    void cdKeyReadsBackAsOneLine() throws Exception {
        assertNull(SwingUtils.readCdKeyString());
        // With no file the result is null; line breaks are stripped on read, joining the key into
        // one line.
        SwingUtils.writeCdKeyString("AB\nCD\n");
        assertEquals("ABCD", SwingUtils.readCdKeyString());
    }

    @Test
    void mapFileRoundTrip() throws Exception {
        String path = dir.resolve("kv/a.txt").toString();
        assertTrue(SwingUtils.fileToMap(path).isEmpty());
        Map<String, String> map = new HashMap<>();
        map.put("k", "v");
        // A value that itself holds a colon must survive the round trip.
        map.put("x", "y:z");
        SwingUtils.mapToFile(map, path);
        assertEquals(map, SwingUtils.fileToMap(path));
    }

    @Test
    void masksAndAccountId() {
        assertEquals("ab*****ef", SwingUtils.parsePassword("abcdef"));
        // The mask puts five stars between the start and end characters, so a one-character
        // password shows that character on both sides; whitespace-only input gives an empty
        // string.
        assertEquals("a*****a", SwingUtils.parsePassword("a"));
        assertEquals("", SwingUtils.parsePassword(" "));
        assertEquals("ab*****", SwingUtils.parseName("abcd"));
        assertEquals("", SwingUtils.parseName(null));
        // Dots in the password become @@@ in the id, which is joined to the phone with an
        // underscore.
        assertEquals("u_a@@@b@@@c", SwingUtils.getAccountId("u", "a.b.c"));
    }

    @Test
    void cookieFileIsOverwritten() throws Exception {
        File file = dir.resolve("cookie.txt").toFile();
        SwingUtils.writeCookie(file, "long=cookie");
        // The second write replaces the longer first cookie entirely instead of leaving its tail.
        SwingUtils.writeCookie(file, "c=1");
        assertEquals("c=1", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
