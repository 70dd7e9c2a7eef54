/*
 * Tests the document browser: its folder tree model, the file table for the selected folder, a
 * file download, and the reset of the tree when the browsed root changes. child stores folders and
 * files through the API and also writes a file's bytes into the documents folder under the file's
 * ID, where the download source reads them. render stands in for a new request: it detaches the
 * component but puts its tree state back, as the session would for a persisted property, then
 * binds the root and renders the page. page and browser are created on the first render and kept
 * for the rest of the test.
 */
package workspace.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlazo.tapestry.bayeux.downloads.DownloadResource;
import com.quavera.weprom.api.File;
import com.quavera.weprom.api.Project;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.apache.tapestry.contrib.table.model.IBasicTableModel;
import org.apache.tapestry.contrib.tree.model.ITreeModel;
import org.apache.tapestry.event.PageEvent;
import org.junit.Test;
import workspace.web.components.docsbrowser.DocsBrowser;
import workspace.web.components.docsbrowser.DocsDownloadSource;
import workspace.web.components.docsbrowser.FileNode;
import workspace.web.pages.DocsBrowserPage;

public class DocsBrowserTest extends WebTestCase {

    private DocsBrowserPage page;
    private DocsBrowser browser;

    /** A child of the folder; a file gets these bytes in the documents folder, as Test stores them. */
    private File child(File folder, String name, byte[] bytes) throws Exception {
        // A null byte array means a folder. Otherwise a file whose size is set to the byte count.
        File file = folder.createChild(bytes == null ? File.TYPE_FOLDER : File.TYPE_FILE);
        file.setName(name);
        if (bytes != null) file.setSize(bytes.length);
        file.save();
        if (bytes != null) {
            // Uses the same weprom.documents property as the seeder, here falling back to
            // documents. The file on disk is named by the stored file's ID.
            java.io.File documents = new java.io.File(System.getProperty("weprom.documents", "documents"));
            documents.mkdirs();
            FileOutputStream out = new FileOutputStream(new java.io.File(documents, String.valueOf(file.getID())));
            out.write(bytes);
            out.close();
        }
        return file;
    }

    /** Renders the docs browser page (a new request) with its docsBrowser component bound to root. */
    private void render(File root) {
        // Built once and registered on the page under the id docsBrowser. Later renders reuse the
        // same component.
        if (page == null) {
            page = (DocsBrowserPage) page("DocsBrowserPage");
            browser = (DocsBrowser) component(DocsBrowser.class, page);
            set(browser, "id", "docsBrowser");
            page.addComponent(browser);
        }
        // pageDetached clears the component's properties, so the tree state is saved before it and
        // set back after it. Expansion and selection then survive from one render to the next.
        Object state = browser.getTreeState();
        browser.pageDetached(null);
        set(browser, "treeState", state); // @Persist: the session gives it back
        set(browser, "root", root);
        page.pageBeginRender(new PageEvent(page, cycle));
    }

    private List names(Iterator items) {
        List names = new ArrayList();
        while (items.hasNext()) {
            Object item = items.next();
            names.add(item instanceof File ? ((File) item).getName() : ((FileNode) item).getName());
        }
        return names;
    }

    private List files() {
        IBasicTableModel table = browser.getTableModel();
        // Asks for every row, from 0 up to the row count, with no sort column, so the list is the
        // whole content of the selected folder.
        return names(table.getCurrentPageRows(0, table.getRowCount(), null, false));
    }

    private byte[] download(File file) throws Exception {
        DownloadResource resource = new DocsDownloadSource().getDownloadResource(cycle, String.valueOf(file.getID()));
        // The download carries the file's own name as its content disposition.
        assertEquals(file.getName(), resource.getContentDisposition());
        InputStream in = resource.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until end of stream (-1), so the full content is compared.
        for (int b; (b = in.read()) != -1;) out.write(b);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void browsesTheFolderTreeAndDownloadsAFile() throws Exception {
        createUser("anna");
        logIn("anna");
        File root = visit.getUserWorkspace().getRootFolder();
        child(root, "a.txt", "alpha".getBytes());
        File sub = child(root, "sub", null);
        byte[] bytes = new byte[2500];
        // 2500 bytes whose values run through every byte value, negative ones included, so the
        // download can't pass by matching only text.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        File b = child(sub, "b.bin", bytes);
        child(sub, "c.txt", "charlie".getBytes());

        render(root);
        assertEquals(Integer.valueOf(root.getID()), page.getRootID());
        ITreeModel tree = browser.getDocsTreeModel();
        // The tree's top node is named after the workspace owner's nick.
        FileNode top = (FileNode) tree.getTreeDataModel().getRoot();
        assertEquals("anna", top.getName());
        // With nothing selected, the table shows the files of the root only; the subfolder is left
        // out.
        assertEquals(Arrays.asList("a.txt"), files());

        tree.getTreeStateModel().expandPath(top.getID());
        // Once the root is expanded, its children in the tree are folders only, so a.txt doesn't
        // appear.
        assertEquals(Arrays.asList("sub"), names(tree.getTreeDataModel().getChildren(top)));
        tree.getTreeStateModel().setSelectedNode(Integer.valueOf(sub.getID()));
        // After selecting sub and rendering again, the table follows the selection and lists its
        // two files.
        render(root);
        assertEquals(Arrays.asList("b.bin", "c.txt"), files());
        assertArrayEquals(bytes, download(b));
    }

    @Test
    public void resetsTheTreeToTheNewRootWhenTheWorkspaceChanges() throws Exception {
        createUser("anna");
        logIn("anna");
        File root = visit.getUserWorkspace().getRootFolder();
        File sub = child(root, "sub", null);
        Project project = weprom.createProject(visit.getUser());
        project.setName("Plan");
        project.save();
        child(project.getRootFolder(), "plan.txt", "plan".getBytes());

        render(root);
        browser.getDocsTreeModel().getTreeStateModel().expandPath(Integer.valueOf(root.getID()));
        browser.getDocsTreeModel().getTreeStateModel().setSelectedNode(Integer.valueOf(sub.getID()));
        render(root);
        // With the same root, the selected node survives the new render.
        assertEquals(Integer.valueOf(sub.getID()), browser.getTreeState().getSelectedNode());

        visit.setProject(project);
        render(project.getRootFolder());
        assertEquals(Integer.valueOf(project.getID()), page.getRootID());
        // Switching to the project's root drops the old selection and the expansion of the old
        // root, so the table shows the project's files.
        assertNull(browser.getTreeState().getSelectedNode());
        assertTrue(!browser.getTreeState().isUniqueKeyExpanded(Integer.valueOf(root.getID())));
        assertEquals(Arrays.asList("plan.txt"), files());
    }

    @Test
    public void anUnknownResourceIdHasNoResource() throws Exception {
        // An ID with no stored file yields null rather than a resource.
        assertNull(new DocsDownloadSource().getDownloadResource(cycle, "999999"));
    }
}
