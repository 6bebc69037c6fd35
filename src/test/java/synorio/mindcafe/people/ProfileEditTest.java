/*
 * Edits user 1's nickname and tendencies on the profile screen against the stub server. A nickname
 * has to pass the duplicate check before submit is accepted, and a taken one is refused with a
 * toast while the stored nickname stays as it was. When the diagnosis data is removed from the
 * state, saving shows an "updated" toast instead of "saved". After each save, the nickname is
 * checked both on the server and in UserProperties.
 */
package synorio.mindcafe.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import synorio.mindcafe.ui.view.ProfileActivity;
import synorio.mindcafe.util2.UserProperties;

import java.util.List;

/** Editing my profile: nickname check, save with tendencies or without, a taken nickname. */
public class ProfileEditTest extends PeopleTestBase {

    @Test
    public void checkedNicknameAndTendenciesAreSaved() throws Exception {
        signIn("1");
        launch(ProfileActivity.class);
        // My three tendencies come first.
        assertEquals("우울 성향", text("profileTendency_text_view1"));
        assertEquals("관계 민감 성향", text("profileTendencyList_text_view5"));

        driver.type("profileNameEt", "고요한달빛");
        driver.click("profileNameDuplicateBt");
        driver.waitFor(1000);
        assertEquals("This nickname is available.", driver.toast());
        // These two taps are the only tendency change, and after them the server stores diagnoses
        // 2, 5 and 4 in that order.
        driver.click("profileTendencyList_text_view1");
        driver.click("profileTendencyList_text_view5");
        driver.click("profileSubmitBt");
        driver.waitFor(1000);

        assertEquals("Your profile has been saved.", driver.toast());
        // A null current activity means the profile screen finished after saving.
        assertNull(driver.current());
        assertEquals("고요한달빛", UserProperties.getNickname(app));
        assertEquals("고요한달빛", locked(st -> st.user("1").nickname));
        assertEquals(List.of("2", "5", "4"), locked(st -> List.copyOf(st.user("1").diagnoses)));
    }

    @Test
    public void aShortNicknameSavedWithTendenciesIsKeptLocallyToo() throws Exception {
        signIn("1");
        launch(ProfileActivity.class);

        driver.type("profileNameEt", "Moon");
        driver.click("profileNameDuplicateBt");
        driver.waitFor(1000);
        // No tendency is tapped here; only the nickname differs from the stored profile.
        driver.click("profileSubmitBt");
        driver.waitFor(1000);

        assertEquals("Your profile has been saved.", driver.toast());
        assertEquals("Moon", locked(st -> st.user("1").nickname));
        assertEquals("Moon", UserProperties.getNickname(app));
    }

    @Test
    public void takenNicknameIsRefusedAndNotSaved() throws Exception {
        signIn("1");
        launch(ProfileActivity.class);

        driver.type("profileNameEt", "새벽별");
        driver.click("profileNameDuplicateBt");
        driver.waitFor(1000);
        assertEquals("이미 사용 중인 닉네임입니다.", driver.toast());

        // Submitting right after the refused check is blocked without a wait, and the stored
        // nickname stays 마음지기.
        driver.click("profileSubmitBt");
        assertEquals("Please check that your nickname is available first.", driver.toast());
        assertEquals("마음지기", locked(st -> st.user("1").nickname));
    }

    @Test
    public void withoutTendenciesTheNicknameGoesThroughUpdateUser() throws Exception {
        // Removing the diagnoses entry leaves user 1 with no tendencies, which leads to the save
        // with its own "updated" toast.
        locked(st -> st.diagnosis.remove("diagnoses"));
        signIn("1");
        launch(ProfileActivity.class);

        driver.type("profileNameEt", "Sunny");
        driver.click("profileNameDuplicateBt");
        driver.waitFor(1000);
        driver.click("profileSubmitBt");
        driver.waitFor(1000);

        assertEquals("Your profile has been updated.", driver.toast());
        assertEquals("Sunny", UserProperties.getNickname(app));
        assertEquals("Sunny", locked(st -> st.user("1").nickname));
    }
}
