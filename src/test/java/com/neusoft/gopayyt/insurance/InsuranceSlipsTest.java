package com.neusoft.gopayyt.insurance;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StubServer;

/** Opening an insured person whose SI type asks for a photo among its items. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceSlipsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    @Test
    public void aPersonWhoseSiTypeAsksForAPhotoOpensForEditing() {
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
        intent.putExtra("isSelectMode", false);
        InsuranceManagementActivity screen = Robolectric.buildActivity(InsuranceManagementActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.insuranceListView)).getRefreshableView();
        waitFor("the persons", () -> position(list, "张小雨") >= 0);
        int at = position(list, "张小雨");
        list.getAdapter().getView(at, null, list).performClick();

        final InsuranceBaseInfoActivity edit = startNext(screen, InsuranceBaseInfoActivity.class);
        waitFor("the form built from the SI type", () -> edit.findViewById(R.id.textViewPhone) != null);
        // Every item of the SI type is shown, those after the photo too; the photo row is for adding only.
        List<String> texts = visibleTexts(edit.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.contains("张小雨"));
        assertTrue(texts.toString(), texts.contains("00020002"));
        assertFalse(texts.toString(), texts.contains("照片"));
    }

    @Test
    public void theAddFormsPhotoItemOpensItsExample() {
        Set<String> codes = new HashSet<String>();
        for (ObjectNode person : StubServer.state().where("persons", null, null)) {
            codes.add(person.path("siTypeCode").asText());
        }
        for (String code : codes) {
            ObjectNode photo = JsonNodeFactory.instance.objectNode();
            photo.put("siTypeCode", code);
            photo.put("type", 6);
            photo.put("name", "照片");
            photo.put("required", false);
            StubServer.state().table("siTypeItems").add(photo);
        }

        // As InsuranceManagementActivity.jumpToAdd starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceBaseInfoActivity.class);
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
        final InsuranceBaseInfoActivity add = Robolectric.buildActivity(InsuranceBaseInfoActivity.class, intent).setup().get();
        waitFor("the photo row", () -> add.findViewById(R.id.layoutExample) != null);
        add.findViewById(R.id.layoutExample).performClick();
        startNext(add, InsurancePictureExampleActivity.class);
    }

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
