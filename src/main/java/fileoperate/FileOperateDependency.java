package fileoperate;

/**
 * What the file-picking panel asks of the page it sits in. Actions a page does not override do
 * nothing; without an override, no file may be selected.
 */
public interface FileOperateDependency {
    default boolean checkCanSelectFile() {
        return false;
    }

    default void goWxSelectFile() {
    }

    default void realTakePhoto() {
    }

    default void showCloudKnowledgeDialog() {
    }

    default void showRequestPermissionTips(String title, String detail, String tag) {
    }

    default void requestPermission(int requestCode, String rationale, String... permissions) {
    }
}
