/*
 * Robolectric tests that drive the insured-person screens and the designated-institution screen
 * against StubServer, whose tables each test seeds or edits before it opens an activity. Each test
 * builds its activity from an intent shaped as the app would send it, polls with waitFor until the
 * asynchronous loads show, then taps views and follows the next started screen with startNext.
 * Results from pickers are handed back explicitly through shadowOf(...).receiveResult. The helpers
 * add photo items to SI types, give the saved city, find a person's row and walk the institution
 * picker.
 */
package com.neusoft.gopayyt.insurance;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.store.StoreListTest.tap;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.designated.DesignatedInfoActivity;
import com.neusoft.gopayyt.designated.DesignatedOrgActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StubServer;

/** Opening an insured person whose SI type asks for a photo among its items; the designated institution. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceSlipsTest {

    @Before
    public void setUp() {
        // The server is started before logIn so that the login and every later request in the test
        // have it to reach.
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    @Test
    public void aPersonWhoseSiTypeAsksForAPhotoOpensForEditing() {
        // This is the same row addPhotoItem("211199", true) adds; a non-required type-4 item
        // follows it, so the form has an item after the photo.
        ObjectNode photo = JsonNodeFactory.instance.objectNode();
        photo.put("siTypeCode", "211199");
        photo.put("type", 6);
        photo.put("name", "照片");
        photo.put("required", true);
        StubServer.state().table("siTypeItems").add(photo);
        ObjectNode personNo = JsonNodeFactory.instance.objectNode();
        personNo.put("siTypeCode", "211199");
        personNo.put("type", 4);
        personNo.put("name", "个人编号");
        personNo.put("required", false);
        StubServer.state().table("siTypeItems").add(personNo);

        // As MineFragment starts it from "family members"; the user taps 张小雨.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceManagementActivity.class);
        // With isSelectMode false, the tap below has to start InsuranceBaseInfoActivity for
        // startNext to find it.
        intent.putExtra("isSelectMode", false);
        InsuranceManagementActivity screen = Robolectric.buildActivity(InsuranceManagementActivity.class, intent).setup().get();
        // The ListView sits inside PullToRefreshListView; getRefreshableView gives the inner list
        // whose adapter holds the persons.
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.insuranceListView)).getRefreshableView();
        // The persons arrive asynchronously, so position is polled; it gives -1 while the adapter
        // is unset or lacks the name.
        waitFor("the persons", () -> position(list, "张小雨") >= 0);
        int at = position(list, "张小雨");
        // getView builds a fresh row and performClick fires only that row's own click listener; an
        // OnItemClickListener on the list would not run here.
        list.getAdapter().getView(at, null, list).performClick();

        final InsuranceBaseInfoActivity edit = startNext(screen, InsuranceBaseInfoActivity.class);
        // textViewPhone serves as the sign that the items of the person's SI type have been turned
        // into fields.
        waitFor("the form built from the SI type", () -> edit.findViewById(R.id.textViewPhone) != null);
        // Every item of the SI type is shown, those after the photo too; the photo row is for adding only.
        List<String> texts = visibleTexts(edit.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.contains("张小雨"));
        assertTrue(texts.toString(), texts.contains("00020002"));
        // The photo item's name must not appear among the visible texts.
        assertFalse(texts.toString(), texts.contains("照片"));
    }

    @Test
    public void theAddFormsPhotoItemOpensItsExample() {
        // A set keeps each SI type code once, so each type gets exactly one photo item however
        // many persons share it.
        Set<String> codes = new HashSet<String>();
        for (ObjectNode person : StubServer.state().where("persons", null, null)) {
            codes.add(person.path("siTypeCode").asText());
        }
        for (String code : codes) {
            // Optional photo items (required false), so whichever of these SI types the add form
            // uses has a photo row.
            addPhotoItem(code, false);
        }

        // As InsuranceManagementActivity.jumpToAdd starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceBaseInfoActivity.class);
        // OperaterType.add opens the form empty, as an add rather than an edit.
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
        final InsuranceBaseInfoActivity add = Robolectric.buildActivity(InsuranceBaseInfoActivity.class, intent).setup().get();
        // layoutExample exists only once the photo item's row has been built from the loaded
        // items.
        waitFor("the photo row", () -> add.findViewById(R.id.layoutExample) != null);
        add.findViewById(R.id.layoutExample).performClick();
        // The test passes only if the click started InsurancePictureExampleActivity.
        startNext(add, InsurancePictureExampleActivity.class);
    }

    @Test
    public void aPersonAddedWithAPhotoAsTheDefaultKeepsBoth() throws Exception {
        // Both codes get a required photo item; the city saved below uses one of them.
        for (String code : new String[]{"211199", "211198"}) {
            addPhotoItem(code, true);
        }
        // Its code matches a code given a photo item above, so the form built for that city has a
        // picture row.
        AreaEntity city = new AreaEntity();
        city.setCode("211199");
        CityUtils.saveCity(RuntimeEnvironment.getApplication(), city);
        // Nothing in the app starts the form: opened from its manifest entry, as an add.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceAddModActivity.class);
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
        final InsuranceAddModActivity add = Robolectric.buildActivity(InsuranceAddModActivity.class, intent).setup().get();
        // Both views come from the SI type's items, which load asynchronously, so the test waits
        // for the two together.
        waitFor("the form of the SI type", () -> add.findViewById(R.id.layoutPic) != null && add.findViewById(R.id.editTextIDCard) != null);
        ((EditText) add.findViewById(R.id.editTextName)).setText("王芳");
        ((EditText) add.findViewById(R.id.editTextIDCard)).setText("211102198809206025");
        // Marks the new person as the default; the asserts after saving check that person 20001
        // lost that flag.
        add.findViewById(R.id.layoutDef).performClick();

        // The user picks a picture from the gallery; the form compresses a copy and leaves his own
        // picture as it was.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        byte[] picked = Files.readAllBytes(picture.toPath());
        // The picture row opens a menu dialog; its select button starts a gallery request for
        // result, and the test answers that exact request with the file's URI.
        add.findViewById(R.id.layoutPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonMenuSelect).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Byte-for-byte equal: the compressed copy was written somewhere else.
        assertArrayEquals(picked, Files.readAllBytes(picture.toPath()));

        // The save button is the right button of the action bar's custom view.
        add.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        // The add request runs asynchronously, so the server's persons table is polled for the new
        // name.
        waitFor("the person added", () -> StubServer.state().find("persons", "name", "王芳") != null);
        ObjectNode added = StubServer.state().find("persons", "name", "王芳");
        assertTrue(added.path("def").asBoolean());
        assertFalse(StubServer.state().find("persons", "id", "20001").path("def").asBoolean());
        // Relies on the uploaded picture being the first row of siCardImages; its linkid must be
        // what the new person stores as imageUrl.
        assertEquals(StubServer.state().table("siCardImages").path(0).path("linkid").asText(), added.path("imageUrl").asText());
    }

    @Test
    public void aWorkerChoosesADesignatedInstitutionOfTheArea() {
        // The saved city's areas are what the institution picker offers.
        CityUtils.saveCity(RuntimeEnvironment.getApplication(), city());
        // Nothing in the app starts the screen: opened from its manifest entry.
        final DesignatedInfoActivity info = Robolectric.buildActivity(DesignatedInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DesignatedInfoActivity.class)).setup().get();
        final TextView type = (TextView) info.findViewById(R.id.textViewType);
        // The type text reads "[职工]" only once the application of the logged-in person has loaded.
        waitFor("the application", () -> "[职工]".contentEquals(type.getText()));

        // Of the first area's institutions, only those that take workers.
        pickFirstInstitution(info, 1);
        final TextView chosen = (TextView) info.findViewById(R.id.textViewDesignated);
        // The first institution offered is the one written back to the designated row.
        assertEquals("中心区社区卫生服务中心", chosen.getText().toString());

        // Saving a changed institution asks for confirmation in a MaterialDialog; its positive
        // button goes ahead with the save.
        info.findViewById(R.id.buttonSave).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The save goes to person 20001's mzPubApply row, whose hosnum becomes MZ001.
        waitFor("the saved institution", () -> "MZ001".equals(
                StubServer.state().find("mzPubApply", "_personId", "20001").path("hosnum").asText()));
        // textViewChange turning visible marks that the screen has taken the save in.
        waitFor("the save shown", () -> info.findViewById(R.id.textViewChange).getVisibility() == View.VISIBLE);
        assertEquals("中心区社区卫生服务中心", chosen.getText().toString());
    }

    @Test
    public void aHospitalOnRecordIsNotSavedAgainAndShowsWithoutAPersonType() {
        // The record is edited before the screen opens, so the screen loads it as the current
        // institution.
        ObjectNode applied = StubServer.state().find("mzPubApply", "_personId", "20001");
        applied.put("hosnum", "MZ001");
        applied.put("hosname", "中心区社区卫生服务中心");
        DesignatedInfoActivity info = Robolectric.buildActivity(DesignatedInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DesignatedInfoActivity.class)).setup().get();
        final TextView onRecord = (TextView) info.findViewById(R.id.textViewDesignated);
        waitFor("the institution on record", () -> "中心区社区卫生服务中心".contentEquals(onRecord.getText()));
        // With a person type on record, the save button stays visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.buttonSave).getVisibility());
        // Saved as it stands, with no other institution picked.
        info.findViewById(R.id.buttonSave).performClick();
        // Saving with the institution on record unchanged only shows the err_nochange toast.
        assertEquals(info.getString(R.string.activity_designated_info_err_nochange), ShadowToast.getTextOfLatestToast());

        // The same row loses its person type; a new screen instance reads the record again.
        applied.putNull("persontype");
        info = Robolectric.buildActivity(DesignatedInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DesignatedInfoActivity.class)).setup().get();
        final TextView chosen = (TextView) info.findViewById(R.id.textViewDesignated);
        waitFor("the institution on record", () -> "中心区社区卫生服务中心".contentEquals(chosen.getText()));
        // Without a person type and with an institution on record, no save button is offered.
        assertEquals(View.GONE, info.findViewById(R.id.buttonSave).getVisibility());
    }

    @Test
    public void withoutAPersonTypeEveryInstitutionIsOfferedAndSavingOneAsksNothing() {
        CityUtils.saveCity(RuntimeEnvironment.getApplication(), city());
        // The person type is cleared before the screen loads, so the screen reads the record
        // without one.
        StubServer.state().find("mzPubApply", "_personId", "20001").putNull("persontype");
        final DesignatedInfoActivity info = Robolectric.buildActivity(DesignatedInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DesignatedInfoActivity.class)).setup().get();
        // textViewType going GONE is the sign the application was read and had no person type.
        waitFor("the application", () -> info.findViewById(R.id.textViewType).getVisibility() == View.GONE);

        // Of the first area's institutions, those for workers and for citizens alike.
        pickFirstInstitution(info, 2);
        info.findViewById(R.id.buttonSave).performClick();
        // No MaterialDialog confirmation is the latest dialog after saving.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void tappingThePersonOnTheDesignatedInstitutionOpensTheFamilyMembers() {
        final DesignatedInfoActivity info = Robolectric.buildActivity(DesignatedInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DesignatedInfoActivity.class)).setup().get();
        final TextView name = (TextView) info.findViewById(R.id.textViewTitle);
        // textViewTitle shows the person's name once the application has loaded.
        waitFor("the person", () -> "张伟".contentEquals(name.getText()));
        tap(name);
        // Passes only if the tap started InsuranceManagementActivity.
        startNext(info, InsuranceManagementActivity.class);
    }

    /**
     * The user taps the row's words, waits for the offered institutions and picks the first; the
     * picker's result goes back to the designated screen.
     */
    private static void pickFirstInstitution(DesignatedInfoActivity info, int offered) {
        // Tapping the institution text starts DesignatedOrgActivity, which startNext picks up.
        tap(info.findViewById(R.id.textViewDesignated));
        DesignatedOrgActivity orgs = startNext(info, DesignatedOrgActivity.class);
        final ListView subList = (ListView) orgs.findViewById(R.id.subListView);
        // The count must equal offered exactly: one more or one fewer institution and waitFor
        // never succeeds.
        waitFor("the institutions", () -> subList.getAdapter().getCount() == offered);
        // performItemClick fires the list's OnItemClickListener for position 0 with id 0, using a
        // row built by the adapter.
        subList.performItemClick(subList.getAdapter().getView(0, null, subList), 0, 0);
        // The request intent names the picker class, and the data is whatever the picker set with
        // setResult.
        shadowOf(info).receiveResult(new Intent(info, DesignatedOrgActivity.class), Activity.RESULT_OK,
                shadowOf(orgs).getResultIntent());
    }

    /** The city the user chose in RegionSelectActivity: its areas list the institutions. */
    private static AreaEntity city() {
        // Only code and name are set; the code matches the SI type code seeded for persons in the
        // other tests.
        AreaEntity city = new AreaEntity();
        city.setCode("211199");
        city.setName("盘锦市");
        return city;
    }

    /** Gives the SI type a photo item (type 6), as the stand-in's table siTypeItems holds it. */
    private static void addPhotoItem(String siTypeCode, boolean required) {
        // required is stored as given; the edit and add-form tests pass false, the default-person
        // test true.
        ObjectNode photo = JsonNodeFactory.instance.objectNode();
        photo.put("siTypeCode", siTypeCode);
        photo.put("type", 6);
        photo.put("name", "照片");
        photo.put("required", required);
        StubServer.state().table("siTypeItems").add(photo);
    }

    /**
     * Index of the first row whose item is a PersonInfoEntity with exactly that name; rows of
     * other types are skipped, and -1 means the adapter is unset or the name is absent.
     */
    private static int position(ListView list, String name) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PersonInfoEntity && name.equals(((PersonInfoEntity) item).getName())) {
                return i;
            }
        }
        return -1;
    }
}
