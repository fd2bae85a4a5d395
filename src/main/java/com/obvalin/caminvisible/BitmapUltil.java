package com.obvalin.caminvisible;

/**
 * Process-wide holder for up to three captured images, each stored with its rotation in degrees.
 */
public class BitmapUltil {

    private static BitmapUltil bitmapUltil;

    private byte[] data;
    private int rotation;

    private byte[] data_1;
    private int rotation_1;

    private byte[] data_2;
    private int rotation_2;
    
    public void setValue(byte[] data, int rotation){
        this.data = data;
        this.rotation = rotation;
    }
    
    public void setValue_1(byte[] data_1, int rotation_1){
        this.data_1 = data_1;
        this.rotation_1 = rotation_1;
    }
    public void setValue_2(byte[] data_2, int rotation_2){
        this.data_2 = data_2;
        this.rotation_2 = rotation_2;
    }
    
    /**
     * Creates the shared instance lazily; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized BitmapUltil newInstance(){
        if(bitmapUltil == null){
            bitmapUltil = new BitmapUltil();
        }
        return bitmapUltil;
    }

    /**
     * Drops all stored images; callers that kept the old instance still see its data.
     */
    public static BitmapUltil resetBitmapUltil(){
        bitmapUltil = null;
        bitmapUltil = new BitmapUltil();
        return bitmapUltil;
    }

    /**
     * Clears only the static reference, so the next newInstance starts empty.
     */
    public void recycle(){
        bitmapUltil = null;
    }
    
    public byte[] getData_1(){
        return data_1;
    }
    public int getRotation_1(){
        return rotation_1;
    }
    
    public byte[] getData(){
        return data;
    }
    public int getRotation(){
        return rotation;
    }

    public byte[] getData_2(){
        return data_2;
    }
    public int getRotation_2(){
        return rotation_2;
    }

}
