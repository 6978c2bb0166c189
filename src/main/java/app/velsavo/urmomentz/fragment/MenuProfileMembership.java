package app.velsavo.urmomentz.fragment;

/**
 * The membership screen under the name that the space-reached dialogs open it by.
 */
public class MenuProfileMembership extends MembershipFragment {
}
