package app.license;

/**
 * Contains control logic for EULA, privacy policy, seizure warning and advertisement controls
 * confirmation dialog. Records successful confirmation.
 */
public interface LicenseAcceptance {
}
