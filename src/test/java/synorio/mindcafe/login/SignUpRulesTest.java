/*
 * Checks each sign-up screen's guards one at a time. Later screens are started directly with the
 * extras the step before would pass (type 0, nickname, gender), so the whole flow need not be
 * walked. Checks made in the app show as an unclickable button or a toast from the app's strings.
 * The server's refusals (a taken address, a taken or short nickname) come as the server's own text
 * after its reply, which is why those use waitForToast.
 */
package synorio.mindcafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.login.BirthActivity;
import synorio.mindcafe.ui.view.refactoring.login.EmailJoinActivity;
import synorio.mindcafe.ui.view.refactoring.login.GenderActivity;
import synorio.mindcafe.ui.view.refactoring.login.NicknameActivity;

/** The checks the sign-up screens make before they go on, and the server's refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class SignUpRulesTest extends LoginTestBase {

    @Test
    public void theJoinScreenWantsAnAddressAndSixCharacters() throws Exception {
        launch(EmailJoinActivity.class);
        driver.type("email_edit_text", "new@mindcafe.test");
        // Five characters keep next unclickable and six make it clickable, so six is the minimum
        // password length.
        driver.type("password_edit_text", "12345");
        assertFalse(driver.current().findViewById(R.id.next_layout).isClickable());
        driver.type("password_edit_text", "123456");
        assertTrue(driver.current().findViewById(R.id.next_layout).isClickable());

        // The address format is only checked on the click, once the button is clickable, and a bad
        // one shows join_email_alert3.
        driver.type("email_edit_text", "not-an-address");
        click("next_layout");
        assertEquals(string(R.string.join_email_alert3), driver.toast());
        assertTrue(on(EmailJoinActivity.class));
    }

    @Test
    public void aTakenAddressIsRefused() throws Exception {
        launch(EmailJoinActivity.class);
        driver.type("email_edit_text", "demo@mindcafe.test");
        driver.type("password_edit_text", "secret12");
        click("next_layout");

        waitForToast("이미 사용 중인 이메일입니다.");
        assertTrue(on(EmailJoinActivity.class));
    }

    @Test
    public void theNicknameMustBeCheckedAndFree() throws Exception {
        launch(NicknameActivity.class, "type", 0);
        driver.type("nickname_edit_text", "마음지기");
        // Next before any duplicate check shows check_duplicate_nickame without asking the server.
        click("next_layout");
        assertEquals(string(R.string.check_duplicate_nickame), driver.toast());

        click("check_duplicate_text_view");
        waitForToast("이미 사용 중인 닉네임입니다.");
        // A refused check leaves the nickname unconfirmed, so next still stays on this screen.
        click("next_layout");
        assertTrue(on(NicknameActivity.class));

        driver.type("nickname_edit_text", "새봄");
        click("check_duplicate_text_view");
        // "새봄" has two characters, one short of the three the server's message asks for.
        waitForToast("닉네임은 세 글자 이상이어야 합니다.");

        driver.type("nickname_edit_text", "새이름");
        click("check_duplicate_text_view");
        waitForToast(string(R.string.join_nickname_confirm));
        // Any edit after the check asks for a new one.
        driver.type("nickname_edit_text", "새이름2");
        click("next_layout");
        assertTrue(on(NicknameActivity.class));
        // Going back to the checked name still takes a new successful check before next leads on
        // to the gender step.
        driver.type("nickname_edit_text", "새이름");
        click("check_duplicate_text_view");
        waitForToast(string(R.string.join_nickname_confirm));
        click("next_layout");
        assertTrue(on(GenderActivity.class));
    }

    @Test
    public void theGenderStepWantsAChoice() throws Exception {
        launch(GenderActivity.class, "type", 0, "nickname", "새이름");
        // With no gender picked, next leaves the screen where it is.
        click("next_layout");

        assertTrue(on(GenderActivity.class));
    }

    @Test
    public void theLastStepWantsABirthYear() throws Exception {
        // The gender extra goes in as an Integer, and no birth year is picked before next.
        launch(BirthActivity.class, "type", 0, "nickname", "새이름", "gender", 0);
        click("next_layout");

        assertEquals("태어난 연도를 입력해주세요.", driver.toast());
        assertTrue(on(BirthActivity.class));
        // No sign-up was sent, so the server has no user with this nickname.
        assertNull(userByNickname("새이름"));
    }
}
