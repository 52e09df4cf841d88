// Stand-in for Minecraft's MutableText: a text with a style and the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String text) {
        this.text = text;
    }

    /** Sets the style. */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** Appends a sibling. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    /** The host's print: § codes left out, each part with a click event followed by {click: COMMAND}. */
    public String printed() {
        StringBuilder b = new StringBuilder(class_327.visible(text));
        for (class_2561 s : siblings) b.append(((class_5250) s).printed());
        if (style.click() instanceof class_2558.class_10609 run) b.append(" {click: ").append(run.command()).append('}');
        return b.toString();
    }
}
