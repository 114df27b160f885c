/*
 * Keeps one list of hosts for follow and subscribe screens and maps the entry at a position to
 * adapter models. The list can be taken from a programme, replaced by a fetch, or extended page by
 * page with the token saved from the last reply. toggleHost sends a follow or unfollow request
 * through HostService. It flips the local followed flag only after that request succeeds. The
 * loading and toggling closures get a Boolean result, while clearHosts's closure takes no
 * argument.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;

import app.adapters.FollowHostAdapter;
import app.adapters.SubscribeHostAdapter;

import model.Broadcast;
import model.Host;
import model.ImageThumbs;

import api.HostService;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HostsViewModel extends ViewModel {
    /**
     * Hosts on screen; loadHosts, setHostsFromProgramme and clearHosts replace the list, and
     * refreshHosts appends to it.
     */
    private ArrayList<Host> hosts = new ArrayList();
    /**
     * Paging token from the last hosts reply; setHostsFromProgramme and clearHosts leave it
     * unchanged.
     */
    private String hostToken;

    public static final ArrayList getHosts(HostsViewModel $this) {
        return $this.hosts;
    }

    public static final void setHostToken(HostsViewModel $this, String str) {
        $this.hostToken = str;
    }

    public static final void setHosts(HostsViewModel $this, ArrayList arrayList) {
        $this.hosts = arrayList;
    }

    public final void setHostsFromProgramme(Broadcast programmesData) {
        Intrinsics.checkParameterIsNotNull(programmesData, "programmesData");
        // The token is not reset, so a following refreshHosts appends the page after the earlier
        // token to these hosts.
        this.hosts = programmesData.getHosts();
    }

    public final FollowHostAdapter.FollowHostModel getHostInfo(int position) {
        Host host = this.hosts.get(position);
        Intrinsics.checkExpressionValueIsNotNull(host, "arrHostsData[position]");
        // Unlike getHostItem, this needs non-null image thumbs; a host without them throws
        // NullPointerException.
        return new FollowHostAdapter.FollowHostModel(host.getDisplayName(), host.getImageThumbs().getOriginal(), host.getFollowed());
    }

    public final int getHostCount() {
        return this.hosts.size();
    }

    public final void toggleHost(final int position, final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        HostService hostService = new HostService();
        Host selectedHost = this.hosts.get(position);
        // followed is a nullable Boolean; only true leads to unfollowing, so null or false sends a
        // follow request.
        if (Intrinsics.areEqual(selectedHost.getFollowed(), Boolean.valueOf(true))) {
            class UnfollowCallback extends Lambda implements Function1 {
                UnfollowCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object obj) {
                    onHostUnfollowed(((Boolean) obj).booleanValue());
                    return Unit.INSTANCE;
                }

                public final void onHostUnfollowed(boolean success) {
                    // The entry is looked up again by position when the reply comes, so the flag
                    // goes to whichever host holds that position in the list at that time.
                    if (success) {
                        ((Host) HostsViewModel.getHosts(HostsViewModel.this).get(position)).setFollowed(Boolean.valueOf(false));
                    }
                    closure.invoke(Boolean.valueOf(success));
                }
            }

            hostService.unfollowHost(selectedHost, new UnfollowCallback());
            // Returning here keeps the follow request below from also being sent.
            return;
        }
        class FollowCallback extends Lambda implements Function1 {
            FollowCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                onHostFollowed(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onHostFollowed(boolean success) {
                // The flag becomes true only on success; after a failed follow it stays as it was.
                if (success) {
                    ((Host) HostsViewModel.getHosts(HostsViewModel.this).get(position)).setFollowed(Boolean.valueOf(true));
                }
                closure.invoke(Boolean.valueOf(success));
            }
        }

        hostService.followHost(selectedHost, new FollowCallback());
    }

    public final void loadHosts(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        class HostsLoadedCallback extends Lambda implements Function3 {
            HostsLoadedCallback() {
                super(3);
            }

            @Override
            public Object invoke(Object obj, Object obj2, Object obj3) {
                onHostsLoaded(((Boolean) obj).booleanValue(), (ArrayList) obj2, (String) obj3);
                return Unit.INSTANCE;
            }

            public final void onHostsLoaded(boolean success, ArrayList<Host> data, String lastId) {
                if (success) {
                    if (data != null) {
                        // Null data on success keeps the old list.
                        HostsViewModel.this.hosts = data;
                    }
                    // On success the token takes lastId even when data is null, so refreshHosts
                    // continues from this reply.
                    HostsViewModel.this.hostToken = lastId;
                }
                closure.invoke(Boolean.valueOf(success));
            }
        }

        new HostService().fetchHosts(new HostsLoadedCallback());
    }

    public final void clearHosts(Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        // A new empty list; the token is kept, so refreshHosts still fetches the page after it.
        this.hosts = new ArrayList();
        // The closure runs before clearHosts returns.
        closure.invoke();
    }

    public final Host getHost(int position) {
        Host host = this.hosts.get(position);
        Intrinsics.checkExpressionValueIsNotNull(host, "arrHostsData[position]");
        return host;
    }

    public final SubscribeHostAdapter.SubscribeHostModel getHostItem(int position) {
        Host host = this.hosts.get(position);
        Intrinsics.checkExpressionValueIsNotNull(host, "arrHostsData[position]");
        String title = host.getDisplayName();
        ImageThumbs imageThumbs = host.getImageThumbs();
        return new SubscribeHostAdapter.SubscribeHostModel(title, imageThumbs != null ? imageThumbs.getOriginal() : null, host.getFollowed());
    }

    /**
     * Returns the same value as getHostCount.
     */
    public final int getHostListSize() {
        return this.hosts.size();
    }

    /**
     * Appends the page after hostToken. With no token, or after a failed request, the closure gets
     * false.
     */
    public final void refreshHosts(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        HostService hostService = new HostService();
        String token = this.hostToken;
        if (token != null) {
            class HostsRefreshedCallback extends Lambda implements Function3 {
                HostsRefreshedCallback() {
                    super(3);
                }

                @Override
                public Object invoke(Object obj, Object obj2, Object obj3) {
                    onHostsRefreshed(((Boolean) obj).booleanValue(), (ArrayList) obj2, (String) obj3);
                    return Unit.INSTANCE;
                }

                public final void onHostsRefreshed(boolean success, ArrayList<Host> data, String lastId) {
                    if (success) {
                        // A null lastId makes the next refreshHosts report false without a
                        // request.
                        HostsViewModel.this.hostToken = lastId;
                        if (data != null) {
                            HostsViewModel.getHosts(HostsViewModel.this).addAll(data);
                        }
                    }
                    closure.invoke(Boolean.valueOf(success));
                }
            }

            // The token was read into a local first, so the request uses the value held when
            // refreshHosts was called.
            hostService.fetchHostsPage(token, new HostsRefreshedCallback());
        } else {
            closure.invoke(Boolean.valueOf(false));
        }
    }
}
