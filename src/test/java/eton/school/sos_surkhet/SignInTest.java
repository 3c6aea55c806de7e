package eton.school.sos_surkhet;

/** Sign-in, change of password and sign-out. */
public class SignInTest extends AppTest {
}
