package com.velvovik.cloud.jobs;

import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.github.barteksc.pdfviewer.PDFView;
import com.sellelor.uc.FromStart;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FileUploadActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.library.util.StorageUtility;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drive's files: browsing a library and its folders, a new folder (a taken name refused), two
 * files up and back down with the same bytes, a text, two PDFs (at their first opening; their menu in words) and an image
 * previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveFilesJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static MaterialDialog newFolder(FileListActivity screen, String name) {
        screen.findViewById(R.id.filelist_add_btn).performClick();
        DriveRun.pickFromSheet(R.id.action_folder);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.dialog_edit)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The bytes of the file of this hash in the drive's encrypted cache, or null. */
    private static byte[] cached(String hash) throws Exception {
        File file = new File(YKConfig.getFileCachePath(hash));
        File plain = File.createTempFile("cached", ".bin");
        return file.exists() && FileCipher.getInstance().decryptFile(file, plain) ? Files.readAllBytes(plain.toPath()) : null;
    }

    /** A PDF of the pages made with PDFBox: page 1 holds a black square, the others are blank. */
    private static byte[] pdf(int pages) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                if (i == 0) {
                    try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                        content.addRect(48, 110, 200, 200);
                        content.fill();
                    }
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Whether the view shows page 1 as drawn: about a third of it black, the rest mostly white. */
    private static boolean showsPageOne(PDFView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int black = 0, white = 0, all = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 4) {
            for (int y = 0; y < bitmap.getHeight(); y += 4, all++) {
                black += bitmap.getPixel(x, y) == Color.BLACK ? 1 : 0;
                white += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return black > all / 5 && white > all / 5;
    }

    @Test
    public void browseCreateUploadDownloadAndPreview() throws Exception {
        FileListActivity shared = DriveRun.openLibrary(run.signIn(FromStart.ALICE, FromStart.ALICE_PWD), "Company Shared");
        DriveRun.waitFor(() -> DriveRun.names(shared).containsAll(Arrays.asList("Handbook", "Reports", "logo.png")));
        DriveRun.tapRow(shared, "Reports");
        DriveRun.waitFor(() -> DriveRun.names(shared).containsAll(Arrays.asList("2026", "summary.txt")));

        // a new folder; a name the folder has already is refused before anything is sent
        MaterialDialog taken = newFolder(shared, "2026");
        assertEquals(shared.getString(R.string.tip_same_file_name_exist),
                ((TextView) taken.getCustomView().findViewById(R.id.dialog_check)).getText().toString());
        assertTrue("the dialog stays open", taken.isShowing());
        taken.dismiss();
        newFolder(shared, "Plans");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("Plans"));
        assertFalse(DriveRun.names(shared).contains("Handbook"));

        // two files up from this device's storage, picked in the drive's file picker
        File folder = new File(Environment.getExternalStorageDirectory(), "Upload");
        folder.mkdirs();
        byte[] text = "minutes of the Monday meeting\n".getBytes("UTF-8");
        byte[] data = new byte[300 * 1024 + 5];
        new Random(7).nextBytes(data);
        Files.write(new File(folder, "minutes.txt").toPath(), text);
        Files.write(new File(folder, "data.bin").toPath(), data);
        byte[][] pdfs = {pdf(2), pdf(3)};
        Files.write(new File(folder, "two.pdf").toPath(), pdfs[0]);
        Files.write(new File(folder, "three.pdf").toPath(), pdfs[1]);
        shared.findViewById(R.id.filelist_add_btn).performClick();
        DriveRun.pickFromSheet(R.id.action_file);
        MaterialDialog types = (MaterialDialog) ShadowDialog.getLatestDialog();
        types.onItemSelected(types, new android.view.View(shared), 4, "", false);
        FileUploadActivity picker = DriveRun.next(shared, FileUploadActivity.class);
        DriveRun.tapItem(picker, StorageUtility.StorageType.INTERNAL.getLabel());
        DriveRun.tapItem(picker, "Upload");
        DriveRun.tapItem(picker, "minutes.txt");
        DriveRun.tapItem(picker, "data.bin");
        DriveRun.tapItem(picker, "two.pdf");
        DriveRun.tapItem(picker, "three.pdf");
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_ok));
        DriveRun.waitFor(() -> {
            FromStart.startServices();
            return DriveRun.names(shared).containsAll(Arrays.asList("minutes.txt", "data.bin", "two.pdf", "three.pdf"));
        });

        // back down on a device without them: a tapped file is downloaded into the drive's cache
        String dataHash = sha1(data);
        new File(YKConfig.getFileCachePath(dataHash)).delete();
        new File(YKConfig.getFileCachePath(sha1(text))).delete();
        DriveRun.tapRow(shared, "data.bin");
        DriveRun.waitFor(() -> {
            FromStart.startServices();
            return Arrays.equals(data, cached(dataHash));
        });
        DriveRun.tapRow(shared, "minutes.txt");
        PreviewActivity note = DriveRun.next(shared, PreviewActivity.class);
        DriveRun.waitFor(() -> Arrays.equals(text, cached(sha1(text)))
                && ((TextView) note.findViewById(R.id.note_plain_text_tv)) != null
                && ((TextView) note.findViewById(R.id.note_plain_text_tv)).getText().toString().startsWith("minutes of the Monday"));

        // the two PDFs previewed at their first opening here (the preview server names the PDF to
        // fetch): their pages counted, page 1 drawn
        for (byte[] pdf : pdfs) {
            new File(YKConfig.getFileCachePath(sha1(pdf))).delete();
            new File(YKConfig.getPdfCachePath(sha1(pdf))).delete();
        }
        for (String name : new String[] {"two.pdf", "three.pdf"}) {
            DriveRun.tapRow(shared, name);
            PreviewActivity preview = DriveRun.next(shared, PreviewActivity.class);
            DriveRun.waitFor(() -> {
                PDFView view = preview.findViewById(R.id.pdfView);
                return view.getPageCount() == (name.equals("two.pdf") ? 2 : 3) && view.getHeight() > 0 && showsPageOne(view);
            });
            // its menu reads its actions
            assertEquals(Arrays.asList("Details", "Share", "Cache", "Send to another app", "Open with another app"),
                    DriveRun.menuTitles(preview));
        }

        // an image of the library previewed
        shared.onBackPressed();
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("logo.png"));
        DriveRun.tapRow(shared, "logo.png");
        PreviewActivity image = DriveRun.next(shared, PreviewActivity.class);
        // the seeded image is 64 pixels wide
        DriveRun.waitFor(() -> {
            for (ImageView view : DriveRun.all(image.getWindow().getDecorView(), ImageView.class)) {
                if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64) {
                    return true;
                }
            }
            return false;
        });
    }
}
