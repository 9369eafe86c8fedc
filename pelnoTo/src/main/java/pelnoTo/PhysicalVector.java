package pelnoTo;

import java.util.StringTokenizer;

public class PhysicalVector {
    
    private double [] components;
    
    /**
     * Method: countSeperator
     * @param str string
     * @param sep char
     * @return number of runs of consecutive separators
     */    
    public static int countSeperator(String str, char sep) {
        // A run of adjacent separators counts once, for example "a,,b,c" gives 2; an empty string
        // gives 0.
        int cnt=0;
        final int l=str.length();
        boolean dirty=false;
        for (int i=0;i<l;i++) {
            if (str.charAt(i)==sep) {
                if (!dirty) {
                    cnt++;
                    dirty=true;
                }
            } else 
                dirty=false;
        }
        return cnt;
    }
    
    /**
     * Method: parsePhysicalVector
     * @param s string
     * @return PhysicalVector
     */    
    public static PhysicalVector parsePhysicalVector(String s) {
        // One slot per run of commas plus one, so "1,,2" counts one run and sizes the array to 2,
        // matching the two tokens StringTokenizer yields; empty tokens are never produced.
        int size = countSeperator(s, ',');
        double d[] = new double[size+1];
        StringTokenizer st = new StringTokenizer(s, ",");
        int pos=0;
        while (st.hasMoreTokens()) {
            try {
                d[pos++]=BillardTableDataCalculator.parseDouble(st.nextToken());
            } catch (java.lang.NumberFormatException e) {
                // An unparsable token becomes 0 rather than failing the whole vector, keeping the
                // component count unchanged.
                d[pos-1]=0;
            }    
        }        
        return new PhysicalVector(d);
    }
    
    /**
     * Constructor
     * @param size of vector
     */
    public PhysicalVector (int size) {
        components = new double[size];
        setAllTo(0);
    }   

    /**
     * Constructor
     * @param d components
     */
    public PhysicalVector (double d[]) {
        // The array is kept, not copied, so later changes to it by the caller show up in this
        // vector.
        components=d;
    }

    /**
     * Method setOneTo
     *@param i component
     *@param value double
     * @return himself
     */
    public PhysicalVector setOneTo(int i, double value) {
        components[i]=value;
        return this;
    }

    /**
     * Method getSize
     * @return size
     */
    public int getSize() {
        return components.length;
    }
    
    /**
     * Method getComponentsDbl
     * @return components
     */
    public double [] getComponentsDbl() {
        // Returns the live array; writing into it changes this vector.
        return components;
    }

    /**
     * Method getComponentsInt
     * @return components
     */
    public int [] getComponentsInt() {
        int c[] = new int[components.length];
        int i=components.length-1;
        while (i>=0)
            {c[i]=(int) Math.round(components[i]); i--;}
        return c;
    }

    /**
     * Method setAllTo
     *@param value double
     * @return himself
     */
    public PhysicalVector setAllTo(double value) {
        int i=components.length-1;
        while (i>=0)
            {components[i]=value; i--;}
        return this;
    }
        
    /**
     * Method getLength
     * @return length
     */
    public double getLength() {
        return Math.sqrt(getLengthSquare());
    }
    
    /**
     * Method getLengthSquare
     * @return square of length
     */
    public double getLengthSquare() {
        double p=0;
        int i=components.length-1;
        while (i>=0)
            {p+=components[i]*components[i]; i--;}
        return p;
    }
    
    /**
     * Method subIntern
     * @param v PhysicalVector to sub
     * @return himself
     */
    public PhysicalVector subIntern(PhysicalVector v) {       
        // Vectors of different size leave this one unchanged instead of throwing.
        if (v.getSize()==getSize()) {        
            double c[] = v.getComponentsDbl();
            int i=components.length-1;
            while (i>=0)
                {components[i]-=c[i]; i--;}
        }
        return this;
    }
    
    /**
     * Method mulIntern
     * @param s double
     * @return himself
     */
    public PhysicalVector mulIntern(double s) {
        int i=components.length-1;
        while (i>=0)
            {components[i]*=s; i--;}
        return this;
    }
    
    /**
     * Method addIntern
     * @param s double
     */
    public void addIntern(double s) {
        int i=components.length-1;
        while (i>=0)
            {components[i]+=s; i--;}
    }
 
    /**
     * Method addIntern 
     * @param v PhysicalVector to add
     * @return himself
     */
    public PhysicalVector addIntern(PhysicalVector v) {       
        // A size mismatch silently skips the addition.
        if (v.getSize()==getSize()) {        
            double c[] = v.getComponentsDbl();
            int i=components.length-1;
            while (i>=0)
                {components[i]+=c[i]; i--;}
        }
        return this;
    }

    /**
     * Method sub 
     * @param v PhysicalVector to sub
     * @return result
     */
    public PhysicalVector sub(PhysicalVector v) {
        // A size mismatch returns null, so callers must check the result.
        if (v.getSize()==getSize()) {
            double d[] = new double[components.length];
            double c[] = v.getComponentsDbl();
            int i=components.length-1;
            while (i>=0)
                {d[i]=components[i]-c[i]; i--;}
            return new PhysicalVector(d);
        } else
          return null;
    }
 
    /**
     * Method mul
     * @param s double
     * @return result
     */   
    public PhysicalVector mul(double s) {
        double d[] = new double[components.length];
        int i=components.length-1;
        while (i>=0)
            {d[i]=components[i]*s; i--;}
        return new PhysicalVector(d);
    }

    /**
     * Method add
     * @param v PhysicalVector to add
     * @return result
     */
    public PhysicalVector add(PhysicalVector v) {
        if (v.getSize()==getSize()) {
            double d[] = new double[components.length];
            double c[] = v.getComponentsDbl();
            int i=components.length-1;
            while (i>=0)
                {d[i]=components[i]+c[i]; i--;}
            return new PhysicalVector(d);
        } else
          return null;
    }

    /**
     * Method isZero
     * @return true when it is a vector of 0
     */    
    public boolean isZero() {
        int i=components.length-1;
        while (i>=0) {
            if (components[i]!=0)
                return false;
            i--;
        }
        return true;
    }       

    /**
     * Method mul
     * @param v PhysicalVector to multiply
     * @return result
     */    
    public double mul(PhysicalVector v) {
        double p=0;
        // A size mismatch yields 0, which cannot be told apart from a true dot product of 0.
        if (v.getSize()==getSize()) {    
            double c[]=v.getComponentsDbl();
            int i=components.length-1;
            while (i>=0)
                {p+=components[i]*c[i]; i--;}
        }
        return p;
    }
 
    /**
     * Method normToLengthIntern
     * @param l length
     * @return himself
     */
    public PhysicalVector normToLengthIntern(double l) {
        double le = getLength();
        // A zero vector has no direction and is left as it is.
        if (le!=0)
            mulIntern(l/le);
        return this;
    }
    
    /**
     * Method normToLength
     * @param l length
     * @return normalized copy
     */
    public PhysicalVector normToLength(double l) {
        double le = getLength();
        // A zero vector gives a new zero vector of the same size.
        if (le!=0)
            return mul(l/le);
        else 
            return mul(0);
    }
    
    /**
     * Method getNormal
     * @return normal of vector
     */
    public PhysicalVector getNormal() {
        // Only 2D vectors have this normal: (x,y) becomes (-y,x), turned 90 degrees
        // counterclockwise, for example (3,4) gives (-4,3); any other size returns null.
        if (getSize()==2) {
            double d[] = new double[2];
            d[0]=-components[1];
            d[1]=components[0];
            return new PhysicalVector(d);
        } else
            return null;
    }

    /**
     * Method makeCloneIntern
     * @param v vector to copy
     * @return himself
     */
    public PhysicalVector makeCloneIntern(PhysicalVector v) {
        if (v.getSize()==getSize()) {
            double c[] = v.getComponentsDbl();
            int i=components.length-1;
            while (i>=0)
                {components[i]=c[i]; i--;}
        }
        return this;
    }

   /**
    * Method getClone
    * @return copy
    */
    public PhysicalVector getClone() {
        // Multiplying by 1 builds a new array, giving an independent copy.
        return mul(1);
    }

    /**
     * Method toString
     * @return string of vector
     */
    public String toString() {
        String s="";
        // An empty vector prints as "-", which parsePhysicalVector would read back as one
        // component of 0.
        if (components.length>0) {
            s+=""+components[0];
            for (int i=1;i<components.length;i++)
                s+=","+components[i];
            return s;
        } else 
            return "-";
    }
}
