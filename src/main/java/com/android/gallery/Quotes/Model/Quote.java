/*
 * Plain data classes that Gson fills by field name; they have no constructors or setters, so any
 * member missing from the JSON is null for objects and strings, false for flags and 0 for numbers.
 * A Quote nests a Background, a TextStyle and an optional Typography, and the TextStyle nests a
 * TextColor, a Style and an optional Stroke. Colours are kept as strings and are parsed by the
 * screens that use them. The has and is checks on Typography and Stroke test only whether the JSON
 * contained that object.
 */
package com.android.gallery.Quotes.Model;

/**
 * One quote template of assets/quotes/quotes.json (read with Gson): its background, its text style
 * and, for a typography quote, the image shown in place of the text.
 */
public class Quote {

    private Background background;
    private TextStyle textStyle;
    /**
     * Null unless the template's JSON has a typography object.
     */
    private Typography typography;

    public Background getBackground() {
        return background;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public Typography getTypography() {
        return typography;
    }

    /**
     * A typography quote is any template whose JSON has the typography member, even as an empty
     * object.
     */
    public boolean isTypography() {
        return typography != null;
    }

    /** type "abstract" or "img" (image), "color" (color) or "gradient" (color to endColor). */
    public static class Background {
        private String type;
        private String image;
        private String color;
        /**
         * Read for gradient backgrounds; it is null when the JSON leaves it out.
         */
        private String endColor;

        public String getType() {
            return type;
        }

        public String getImage() {
            return image;
        }

        public String getColor() {
            return color;
        }

        public String getEndColor() {
            return endColor;
        }
    }

    public static class TextStyle {
        private String text;
        private String font;
        private TextColor textColor;
        private Style style;
        private Stroke stroke;

        public String getText() {
            return text;
        }

        public String getFont() {
            return font;
        }

        public TextColor getTextColor() {
            return textColor;
        }

        public Style getStyle() {
            return style;
        }

        public Stroke getStroke() {
            return stroke;
        }

        /**
         * True whenever the JSON has a stroke object, whatever its colour or width.
         */
        public boolean hasStroke() {
            return stroke != null;
        }
    }

    /** type "Solid" (color) or "gradient" (color to endColor, from (0,0) to (endX,endY)). */
    public static class TextColor {
        private String type;
        private String color;
        private String endColor;
        /**
         * End point of the gradient, with the start fixed at (0,0); for example, endX 100 with
         * endY 0 gives a horizontal gradient 100 units long.
         */
        private float endX;
        private float endY;

        public String getType() {
            return type;
        }

        public String getColor() {
            return color;
        }

        public String getEndColor() {
            return endColor;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }
    }

    /**
     * Each flag is read on its own; the three alignment flags are separate booleans, so the JSON
     * may set none of them or more than one.
     */
    public static class Style {
        private boolean bold;
        private boolean italic;
        private boolean underline;
        private boolean strikeThrough;
        private boolean upperCase;
        private boolean alignStart;
        private boolean alignCenter;
        private boolean alignEnd;

        public boolean isBold() {
            return bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public boolean isUnderline() {
            return underline;
        }

        public boolean isStrikeThrough() {
            return strikeThrough;
        }

        public boolean isUpperCase() {
            return upperCase;
        }

        public boolean isAlignStart() {
            return alignStart;
        }

        public boolean isAlignCenter() {
            return alignCenter;
        }

        public boolean isAlignEnd() {
            return alignEnd;
        }
    }

    public static class Stroke {
        private String color;
        /**
         * Outline width as given in the JSON; 0 when it is absent.
         */
        private float width;

        public String getColor() {
            return color;
        }

        public float getWidth() {
            return width;
        }
    }

    public static class Typography {
        private String imagePath;
        /**
         * Colour of the typography image, given as a string like the other colours here.
         */
        private String color;

        public String getImagePath() {
            return imagePath;
        }

        public String getColor() {
            return color;
        }
    }
}
