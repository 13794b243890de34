/*
 * Dispatches permission outcomes for GameActivity. Request code 10092 maps a grant to
 * requestPermissionSuccess and a denial to requestPermissionFail, other codes are ignored, and a
 * rationale is never requested.
 */
package com.ixviza.fish;

import com.zhy.m.permission.PermissionProxy;

public class GameActivity$$PermissionProxy implements PermissionProxy<GameActivity>{


    @Override
    public void grant(GameActivity source, int requestCode) {
        switch (requestCode) {
            case 10092:
                source.requestPermissionSuccess();
                break;
        }
    }

    @Override
    public void denied(GameActivity source, int requestCode) {
        switch (requestCode) {
            case 10092:
            source.requestPermissionFail();
            break;
        }
    }

    @Override
    public void rationale(GameActivity source, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
