/*
 * Rewrites an image file in place as JPEG, optionally after laying faint random coloured squares
 * over it and applying a random zoom and crop that keeps the original size. When every flag is
 * false, the file is left untouched. The Boolean flags are unboxed, so a null flag throws
 * NullPointerException. Any Graphics2D still held is disposed in the finally block, even when
 * reading or writing fails.
 */
package com.selrito.ks.utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;

public class ImageUtils {
    /**
     * 调整图片
     *
     * @param imgFile 图片文件
     */
    public static void transferImage(String imgFile, Boolean addBg, Boolean changeColor, Boolean crop) throws IOException {
        BufferedImage image = null;
        Graphics2D g2d = null;
        Graphics2D g2d2 = null;
        try {
            if (addBg || changeColor || crop) {
                // 读取图片文件
                image = ImageIO.read(new File(imgFile));
                int width = image.getWidth();
                int height = image.getHeight();

                // JPEG 写不了的图（如带透明通道的 PNG）先画到白底 RGB 图上，否则写出失败而原文件已被清空
                if (!ImageIO.getImageWriters(ImageTypeSpecifier.createFromRenderedImage(image), "jpg").hasNext()) {
                    BufferedImage rgbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    g2d = rgbImage.createGraphics();
                    g2d.drawImage(image, 0, 0, Color.WHITE, null);
                    g2d.dispose();
                    image = rgbImage;
                }

                Random random = new Random();

                g2d = image.createGraphics();

                // 添加噪音马赛克
                if (addBg) {

                    // nextInt(30) + 10 gives 10 to 39, and the even rounding gives 10 to 40. For
                    // example, 13 becomes 14, giving squares of 7 px.
                    int tileSize = random.nextInt(30) + 10;//马赛克大小
                    // 保证为偶数
                    if (tileSize % 2 != 0) {
                        tileSize++;
                    }

                    for (int y = 0; y < height; y += tileSize) {
                        for (int x = 0; x < width; x += tileSize) {
                            // The random offset can push a square past its tile or the image edge;
                            // drawing outside the image is clipped.
                            int offsetX = random.nextInt(tileSize);
                            int offsetY = random.nextInt(tileSize);

                            g2d.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.01f)); // 降低透明度
                            g2d.fillRect(x + offsetX, y + offsetY, tileSize / 2, tileSize / 2);
                        }
                    }
                }


                // 随机裁剪和缩放
                if (crop) {
                    // The scale is in [1.0, 1.2). For example, a 500x400 image at 1.1 becomes
                    // 550x440, and the crop origin is then drawn from x in [0, 50) and y in [0,
                    // 40).
                    double scaleFactor = 1 + random.nextDouble() * 0.2;
                    int newWidth = Double.valueOf(width * scaleFactor).intValue();
                    int newHeight =  Double.valueOf(height * scaleFactor).intValue();
                    BufferedImage newImage = new BufferedImage(newWidth, newHeight, image.getType());
                    g2d2 = newImage.createGraphics();
                    g2d2.drawImage(image.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH), 0, 0, null);
                    // Math.max(1, ...) keeps nextInt's bound positive when scaling adds no whole
                    // pixel, which forces the offset to 0.
                    image = newImage.getSubimage(random.nextInt(Math.max(1, newWidth - width)), random.nextInt(Math.max(1, newHeight - height)), width, height);
                }

                // 写入转换后的图片
                try (FileOutputStream output = new FileOutputStream(imgFile)) {
                    ImageIO.write(image, "jpg", output); // 可根据需求设置输出格式
                }
            }

        } finally {
            // The g2d used for flattening was already disposed at that point, so this disposes the
            // one used for the noise.
            if (g2d != null) g2d.dispose();
            if (g2d2 != null) g2d2.dispose();
        }
    }
}
