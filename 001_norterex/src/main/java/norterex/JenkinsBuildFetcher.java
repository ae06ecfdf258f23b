/*
 * Collects Jenkins build results for a set of refs in two parallel phases on a shared thread pool.
 * First each configured job, freestyle or multibranch, is listed for its branch builds, and only
 * those whose ref is in the requested set are kept. Then the details of each kept build are
 * fetched. Each phase waits on a CountDownLatch for at most the configured timeout, and a timeout
 * or interrupt becomes a Cancellation. Worker tasks share the collecting lists under synchronized
 * blocks, and request failures are logged per job or build instead of aborting the call.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class JenkinsBuildFetcher {

  private static final Logger2 log = Log.getLogger("norterex.jenkins");
  private static final IntegerProperty timeoutProperty = new JenkinsTimeoutProperty();

  @NotNull
  private final ReusableThreadPool executor;

  public static JenkinsBuildFetcher create(@NotNull final ReusableThreadPool executor) {
    return new JenkinsBuildFetcher(executor);
  }

  private JenkinsBuildFetcher(@NotNull final ReusableThreadPool executor) {
    this.executor = executor;
  }

  public List<MultiBranchBuildInfo> fetchBuilds(@NotNull final JenkinsConfig jenkinsConfig, @NotNull final DevOpsHost server, 
                          @NotNull final Set refs, @NotNull final Defaults defaults) throws Cancellation {
    // A fresh proxy setup and client are built on every call, so nothing is reused between
    // fetches.
    final ProxySettings settings = new ProxySettings(SettingsSection.create(), ProxySyncFactory.create());
    final JenkinsClient client = new JenkinsClient(server, new DefaultUrlOpener(settings, ProxySync.NO_OP));

    final List jobBuildRefs = new ArrayList();
    final List freeStyleJobs = jenkinsConfig.getFreeStyleJobs();
    final List multiBranchPipelines = jenkinsConfig.getMultiBranchJobs();

    // First, we want to look up all builds for the configured jobs.
    final List allJobs = new ArrayList();
    allJobs.addAll(freeStyleJobs);
    allJobs.addAll(multiBranchPipelines);
    // The latch counts once per list entry, so a job named in both lists is queued twice; because
    // contains matches both times, it is treated as a pipeline each time.
    final CountDownLatch buildsLatch = new CountDownLatch(allJobs.size());
    final int timeout = timeoutProperty.getValue();
    for (final String job : (List<String>)allJobs) {
      executor.execute(() -> {
        // Each task waits one second before its first request.
        ThreadUtils.sleepSeconds(1.0);
        try {
          defaults.checkCancelled();
        } catch (final Cancellation ex) {
          return;
        }
        try {
          // the client throws this exception without declaring it
          if (false) {
            throw (JsonCancelledException)null;
          }
          final List builds = new ArrayList();
          if (multiBranchPipelines.contains(job)) {
            final List<String> pipelineCandidates = client.listJobs(job);
            for (final String pipeline : pipelineCandidates) {
              // Child pipelines are addressed as nested jobs, so job app with branch pipeline main
              // becomes app/job/main.
              builds.addAll(client.listBuilds(job + "/job/" + pipeline));
            }
          } else {
            builds.addAll(client.listBuilds(job));
          }
          
          synchronized (jobBuildRefs) {
            for (final JobBuildRef build : (List<JobBuildRef>)builds) {
              // Builds on refs outside the requested set are dropped here, before the detail
              // phase.
              if (refs.contains(build.ref)) {
                jobBuildRefs.add(build);
              }
            }
          }
        } catch (final FileNotFoundException ex) {
          log.error("Path not found: " + ex.getMessage());
        } catch (final IOException | JsonCancelledException ex) {
          log.error(ex.getMessage());
        } finally {
          buildsLatch.countDown();
        }
      });
    }
    try {
      // The timeout is in seconds and applies to each phase separately, so a call can take up to
      // twice its value.
      if (!buildsLatch.await(timeout, TimeUnit.SECONDS)) {
        throw new Cancellation();
      }
    } catch (final InterruptedException e) {
      throw new Cancellation(e);
    }

    // Sized after the first phase finishes; with no matching builds the wait returns at once and
    // the result is empty.
    final CountDownLatch detailsLatch = new CountDownLatch(jobBuildRefs.size());
    final List result = new ArrayList();
    for (final JobBuildRef jobBuildRef : (List<JobBuildRef>)jobBuildRefs) {
      executor.execute(() -> {
        try {
          defaults.checkCancelled();
        } catch (final Cancellation ex) {
          return;
        }
        try {
          // the client throws these exceptions without declaring them
          if (false) {
            throw (IOException)null;
          }
          if (false) {
            throw (JsonCancelledException)null;
          }
          ThreadUtils.sleepSeconds(1.0);
          final MultiBranchBuildInfo buildInfo = client.fetchBuild(jobBuildRef);
          synchronized (result) {
            result.add(buildInfo);
          }
        } catch (final IOException | JsonCancelledException ex) {
          log.error(ex.getMessage());
        } finally {
          detailsLatch.countDown();
        }
      });
    }
    try {
      if (!detailsLatch.await(timeout, TimeUnit.SECONDS)) {
        throw new Cancellation();
      }
    } catch (final InterruptedException e) {
      throw new Cancellation(e);
    }
    return result;
  }
}
