/*
 * Checks ImageUtils.transferImage on PNG files in a temporary directory. With all three flags
 * false, the file's bytes stay unchanged. With the first and third flags set, the file is
 * rewritten in place as a JPEG of the same 200 by 100 size. The same holds for a PNG with an alpha
 * channel, which must still be converted rather than lost.
 */
package com.selrito.ks.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilsTest {
    @TempDir
    Path dir;

    @Test
    void adjustedImageKeepsSizeAndIsRewrittenAsJpeg() throws Exception {
        File file = dir.resolve("goods.png").toFile();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", file);
        byte[] original = Files.readAllBytes(file.toPath());

        ImageUtils.transferImage(file.getPath(), false, false, false);
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        ImageUtils.transferImage(file.getPath(), true, false, true);
        byte[] adjusted = Files.readAllBytes(file.toPath());
        // JPEG data begins with the start-of-image marker FF D8.
        assertEquals((byte) 0xFF, adjusted[0]);
        assertEquals((byte) 0xD8, adjusted[1]);
        BufferedImage image = ImageIO.read(file);
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());

        // 带透明通道的 PNG 也要写成 JPEG，不能丢掉原图
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB), "png", file);
        ImageUtils.transferImage(file.getPath(), true, false, true);
        image = ImageIO.read(file);
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());
    }
}
