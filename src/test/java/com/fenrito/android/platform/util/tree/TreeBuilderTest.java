/*
 * Syncs the Handbook table and builds its tree with TreeBuilder in auto-recursive mode. It then
 * checks the shape of the whole manual: four top-level nodes, with the first branch's second level
 * holding two file nodes at level 3. A file node keeps null children.
 */
package com.fenrito.android.platform.util.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrolix.supervise.gty.AppTestBase;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.tree.Handbook;

import org.junit.Test;

import java.util.List;

public class TreeBuilderTest extends AppTestBase {

    @Test
    public void autoRecursiveBuildsTheWholeManualTreeFromOneTableRead() {
        // The table is synced first so that buildTree has rows to read.
        DataSyncManager.getInstance().syncTable(Handbook.class);
        TreeBuilder<Handbook> builder = new TreeBuilder<>("ROOT", "SJWJJXH");
        // With auto-recursion on, one buildTree call fills every level below the root, not only
        // its direct children.
        builder.setAutoRecursive(true);
        builder.buildTree(Handbook.class);

        Handbook root = builder.getTree();
        assertEquals(4, root.getChildren().size());
        ITreeNode laws = root.getChildren().get(0);
        assertEquals("HB01", laws.getTreeId());
        List<ITreeNode> national = laws.getChildren().get(0).getChildren();
        assertEquals(2, national.size());
        assertEquals("中华人民共和国环境保护法.txt", national.get(0).getName());
        assertEquals(3, national.get(0).getLevel());
        // Null rather than an empty list, so callers must check for null before iterating
        // children.
        assertNull(national.get(0).getChildren()); // a file is not descended into
    }
}
