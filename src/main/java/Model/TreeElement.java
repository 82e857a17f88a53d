package Model;

import lombok.Data;

/**
 * One row of the guide tree. extraMessage holds the page URL of a leaf.
 */
@Data
public class TreeElement {
    private String contentText;
    private int level;
    private int id;
    private int parentId;
    private boolean hasChildren;
    private boolean expanded;
    private String extraMessage;

    public TreeElement(String contentText, int level, int id, int parentId, boolean hasChildren, boolean expanded) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parentId = parentId;
        this.hasChildren = hasChildren;
        this.expanded = expanded;
    }
}
