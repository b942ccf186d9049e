/*
 * Models the result of a license check as an access level plus a grace-period count.
 * LicenseServerComm builds instances from the server's numeric type, and callers read them through
 * the two getters.
 */
package com.jalsario.auth;

public class Access {

    
    private Type type = null;
    private int gracePeriod = 0;
    
    /**
     * Maps the server code: 0 gives GRACE_PERIOD when gracePeriod is above 0 and NOT_ALLOWED
     * otherwise, 1 gives ALLOWED, 2 gives PREMIUM, and any other code gives NOT_ALLOWED. For
     * example, (0, 7) yields GRACE_PERIOD and (0, 0) yields NOT_ALLOWED, while gracePeriod is
     * stored unchanged in every case.
     */
    protected Access(int type, int gracePeriod) {
        switch(type) {
            case 0: 
                if(gracePeriod > 0) 
                    this.type = Type.GRACE_PERIOD;
                else this.type = Type.NOT_ALLOWED;
                break;
            case 1: this.type = Type.ALLOWED;
                break;
            case 2: this.type = Type.PREMIUM;
                break;
            default: this.type = Type.NOT_ALLOWED; 
                
        }
        this.gracePeriod = gracePeriod;
    }
    
    protected Access(Type type, int gracePeriod) {
        this.type = type;
        this.gracePeriod = gracePeriod;
    }
    
    public Type getType() { return type; }
    public int getGracePeriod() { return gracePeriod; } 
    
    /**
     * The private constructor means only these five instances exist, so levels can be compared
     * with ==, and toString returns each one's short code.
     */
    public static class Type {
        
        
         public static final Type ALLOWED = new Type("allowed");
         public static final Type PREMIUM = new Type("premium");
         
         public static final Type NOT_ALLOWED = new Type("denied");
         public static final Type NOT_ALLOWED_FAILED_CHECK = new Type("deniedFC");

         public static final Type GRACE_PERIOD = new Type("grace");
         
         private String type = null;
         
         private Type(String type) {
             this.type = type;
         }
         
         @Override
         public String toString() { return type; }
    }
}
