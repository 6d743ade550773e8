package app.verify;

public abstract class VerifyStatusText {
    /**
     * Maps 1, 2 and 3 to names. Any other status gives the string "null", not a null reference.
     */
    public static String statusName(int status){
        String ret = "null";
        if(status == 1){
            ret = "SUCCESS";
        } else if(status == 2){
            ret = "CHEEKING";
        } else if(status == 3){
            ret = "FAILED";
        }
        return ret;
    }
}
