package tormetra.mobile.apps.gncc;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the list tags that Html.fromHtml leaves to a TagHandler: each list starts on its own
 * line, and list items get a bullet, or their number inside an ordered list.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * One entry per open list: the next item number of an ordered list, or 0 for a bullet list.
     */
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ol") ? 1 : 0);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            newLine(output);
        } else if (tag.equalsIgnoreCase("li") && opening) {
            newLine(output);
            if (!lists.isEmpty() && lists.peek() > 0) {
                int number = lists.pop();
                output.append(number + ". ");
                lists.push(number + 1);
            } else {
                output.append("\u2022 ");
            }
        }
    }

    private void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
