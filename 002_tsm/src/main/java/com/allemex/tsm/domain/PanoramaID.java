/*
 * Serializable key class that PanoramaORM names in its @IdClass annotation, pairing a layout
 * reference with a camera guid; only code in this package can see it.
 */
package com.allemex.tsm.domain;

import java.io.Serializable;

class PanoramaID implements Serializable {
    protected LayoutORM layoutOrm;
    protected String cameraGuid;

    public LayoutORM getLayoutOrm() {
        return layoutOrm;
    }

    public String getCameraGuid() {
        return cameraGuid;
    }

    public void setLayoutOrm(LayoutORM layoutOrm) {
        this.layoutOrm = layoutOrm;
    }

    public void setCameraGuid(String cameraGuid) {
        this.cameraGuid = cameraGuid;
    }
}
